/*
 * An operation's abort hook; abort may throw any Throwable.
 */
package arc.utils;

public interface CanAbort
{
    void abort() throws Throwable;
}
