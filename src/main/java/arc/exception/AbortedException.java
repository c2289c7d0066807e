package arc.exception;

/**
 * Thrown (unchecked) to unwind an operation that has been aborted.
 */
public class AbortedException extends RuntimeException
{
    public AbortedException()
    {
        super("Aborted");
    }
}
