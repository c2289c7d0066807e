/*
 * Types implementing this push their variants into a DynamicEnumerationVariantsHandler.
 */
package arc.mf.dtype;

public interface HasVariantSource {
    public void variants(DynamicEnumerationVariantsHandler vh) throws Throwable;
}
