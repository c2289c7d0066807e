package arc.mf.model.asset.document;

import arc.mf.client.future.Future;

/**
 * Works out what the user may do with documents of a type in some context.
 */
public interface DocumentAuthorizationCheck {

    Future<NamespaceDocumentAccess> metadataAccess(MetadataDocumentRef mdr) throws Throwable;

}
