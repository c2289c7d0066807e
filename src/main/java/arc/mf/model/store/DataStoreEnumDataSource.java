/*
 * Declares a dynamic enumeration source over DataStoreRef values that reports support for prefix
 * matching.
 */
package arc.mf.model.store;

import arc.mf.dtype.DynamicEnumerationDataHandler;
import arc.mf.dtype.DynamicEnumerationDataSource;
import arc.mf.dtype.DynamicEnumerationExistsHandler;

import util.IncompleteImplementationException;

public class DataStoreEnumDataSource implements DynamicEnumerationDataSource<DataStoreRef> {

    @Override
    public boolean supportPrefix() {
        return true;
    }

    @Override
    public void exists(String value, DynamicEnumerationExistsHandler handler) {
        IncompleteImplementationException.throwUnchecked("DatasStoreEnumSource");
    }

    @Override
    public void retrieve(String prefix, long start, long end, DynamicEnumerationDataHandler<DataStoreRef> handler) {
        IncompleteImplementationException.throwUnchecked("DatasStoreEnumSource");
    }

}
