/*
 * Contract for an enumeration value source that answers existence checks and retrieval requests
 * through handler callbacks.
 */
package arc.mf.dtype;

public interface DynamicEnumerationDataSource<T> {

	boolean supportPrefix();
	
    void exists(String value,DynamicEnumerationExistsHandler dh) throws Throwable; 
	
	void retrieve(String prefix,long start,long maxNbToRetrieve,DynamicEnumerationDataHandler<T> dh) throws Throwable;
	
}
