/*
 * Callback that receives the outcome of a data type's validate call.
 */
package arc.mf.dtype;

public interface ValidationHandler {

    public void valid(Object value) throws Throwable;

    public void invalid(Object value, String message) throws Throwable;
}
