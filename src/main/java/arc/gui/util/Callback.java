/*
 * Receives a single value; execute may throw any Throwable.
 */
package arc.gui.util;

public interface Callback<T> {

    public void execute(T value) throws Throwable;
}
