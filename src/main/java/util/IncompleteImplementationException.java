package util;

/**
 * Thrown where a code path has not been implemented.
 */
public class IncompleteImplementationException extends RuntimeException
{
    public IncompleteImplementationException(String what)
    {
        super("Incomplete implementation: " + what);
    }

    public static void throwUnchecked(String what)
    {
        throw new IncompleteImplementationException(what);
    }
}
