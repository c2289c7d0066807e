package arc.exception;

import java.io.IOException;

/**
 * An I/O failure that may go away when the operation is tried again later.
 */
public class TransientIOFailure extends IOException
{
}
