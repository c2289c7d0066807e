package arc.mf.object;

/**
 * Receives the answer of a membership check.
 */
public interface CollectionContainsHandler<T> {

    void contains(T entry, boolean contains) throws Throwable;

}
