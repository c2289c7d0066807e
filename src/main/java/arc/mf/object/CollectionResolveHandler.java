package arc.mf.object;

import java.util.List;

/**
 * Receives the members of a collection range. A null list means the range could not be resolved
 * (error or cancellation).
 */
public interface CollectionResolveHandler<T> {

    void resolved(List<T> o) throws Throwable;

}
