/*
 * Callback for a single resolve; null means no object was obtained.
 */
package arc.mf.object;

public interface ObjectResolveHandler<T> {

    public void resolved(T obj) throws Throwable;
}
