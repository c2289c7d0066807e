package util;

/**
 * Thrown where a code path has not been implemented.
 */
public class IncompleteImplementationException extends RuntimeException
{
    public IncompleteImplementationException()
    {
        super("Incomplete implementation");
    }

    public IncompleteImplementationException(String message)
    {
        super(message);
    }
}
