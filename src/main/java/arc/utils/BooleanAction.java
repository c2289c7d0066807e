package arc.utils;

/**
 * Returns the action's own result. Any failure propagates as Throwable.
 */
public interface BooleanAction
{
    //Runs the action and returns a boolean value
    boolean execute() throws Throwable;
}
