/*
 * Callback that receives a MetadataDocumentSet after all its types have been looked up.
 */
package arc.mf.model.asset.document.cache;

public interface MetadataDocumentSetHandler {

    public void resolved(MetadataDocumentSet docSet) throws Throwable;
}
