/*
 * Callback receiving a checked value and whether the source found it.
 */
package arc.mf.dtype;

public interface DynamicEnumerationExistsHandler {

    void exists(String value,boolean exists) throws Throwable;

}
