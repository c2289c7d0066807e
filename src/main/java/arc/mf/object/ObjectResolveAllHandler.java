/*
 * Callback given the referents of a multi-object resolve, or null on failure.
 */
package arc.mf.object;

import java.util.List;

public interface ObjectResolveAllHandler<T> {

    public void resolved(List<T> os) throws Throwable;
}
