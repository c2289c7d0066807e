package arc.mf.dtype;

import java.util.List;

/**
 * Receives a range of enumeration values retrieved from a dynamic source, and the total number of
 * values. A null list means none could be retrieved.
 */
public interface DynamicEnumerationDataHandler<T> {

    void process(long start, long end, long total, List<EnumerationType.Value<T>> values);

}
