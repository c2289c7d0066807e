package arc.exception;

/**
 * A failure while recovering from an earlier failure. The cause is the new failure; the earlier
 * one (when there is one) is attached as suppressed.
 */
public class RecoveryException extends Exception
{
    private Throwable _original;

    public RecoveryException(Throwable failure, Throwable original)
    {
        super("Failure while recovering" + (original == null ? "" : " from: " + original.getMessage()), failure);
        _original = original;
        if (original != null)
        {
            addSuppressed(original);
        }
    }
}
