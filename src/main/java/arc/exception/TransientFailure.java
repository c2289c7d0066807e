package arc.exception;

/**
 * A failure that may go away when the operation is tried again later.
 */
public class TransientFailure extends Exception
{
}
