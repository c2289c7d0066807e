/*
 * Finds what the caller may do with one document type inside a namespace, with each answer a fuzzy
 * yes, no, maybe or unknown. The result is stored on the MetadataDocumentRef. A ref that already
 * holds a result gets it back at once as a completed future. Otherwise the namespace ACL-check
 * service is called, and the reply is parsed and stored on the ref.
 */
package arc.mf.model.asset.document;

import arc.mf.client.ServerClient;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.Future;
import arc.mf.client.util.Fuzzy;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.NamespaceServices;
import arc.mf.model.authorization.AccessControlledResourceCache;
import arc.mf.model.service.ServiceTransform;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.List;

/**
 * Implements a document access authorization check based on a namespace
 * document (acl).
 *
 */
public class NamespaceDocumentAuthorizationCheck implements DocumentAuthorizationCheck {

    private NamespaceRef _ns;

    public NamespaceDocumentAuthorizationCheck(NamespaceRef ns) {

        _ns = ns;
    }

    @Override
    public Future<NamespaceDocumentAccess> metadataAccess(
            final MetadataDocumentRef mdr) throws Throwable {

        // If the caller may not use the ACL-check service, an all-UNKNOWN answer is stored on the
        // ref instead of calling the service.
        if (!AccessControlledResourceCache.haveAccess(NamespaceServices.NAMESPACE_METADATA_ACL_CHECK)) {

            mdr.setMetadataAcl(new NamespaceDocumentAccess(_ns, Fuzzy.UNKNOWN, Fuzzy.UNKNOWN, Fuzzy.UNKNOWN));
        }
        // A result the ref already holds, from an earlier check or from the step above, is
        // returned without a server call.
        if (mdr.resolvedMetadataAcl()) {

            return new CompletedFuture<NamespaceDocumentAccess>(mdr.metadataAcl());
        }

        XmlStringWriter w = new XmlStringWriter();
        w.add("namespace", _ns);
        w.add("type", mdr.qualifiedName());

        // The transform stores the parsed result on the ref as well as returning it, so later
        // checks of the same ref skip the service.
        return NamespaceServices.NAMESPACE_METADATA_ACL_CHECK.call(w.document(),
                new ServiceTransform<NamespaceDocumentAccess>() {

                    @Override
                    public NamespaceDocumentAccess transform(XmlDoc.Element xe,
                            List<ServerClient.Output> outputs) throws Throwable {

                        Fuzzy access = convertToFuzzy(xe.value("access"));
                        Fuzzy create = convertToFuzzy(xe.value("create"));
                        Fuzzy modify = convertToFuzzy(xe.value("modify"));
                        NamespaceDocumentAccess nda = new NamespaceDocumentAccess(_ns, access, create, modify);
                        mdr.setMetadataAcl(nda);
                        return nda;
                    }
                });
    }

    /**
     * Maps "true", "yes" and "1" to YES, and "false", "no" and "0" to NO, and "maybe" to MAYBE.
     * Words match ignoring case, but digits must match exactly. A null value, "unknown" or
     * anything else, such as "2", gives UNKNOWN.
     */
    private static Fuzzy convertToFuzzy(String v) throws Throwable {

        if (v == null) {
            return Fuzzy.UNKNOWN;
        }
        if (v.equalsIgnoreCase("unknown")) {
            return Fuzzy.UNKNOWN;
        }
        if (v.equalsIgnoreCase("maybe")) {
            return Fuzzy.MAYBE;
        }
        if (v.equalsIgnoreCase("true")) {
            return Fuzzy.YES;
        }
        if (v.equalsIgnoreCase("false")) {
            return Fuzzy.NO;
        }
        if (v.equals("1")) {
            return Fuzzy.YES;
        }
        if (v.equals("0")) {
            return Fuzzy.NO;
        }
        if (v.equalsIgnoreCase("yes")) {
            return Fuzzy.YES;
        }
        if (v.equalsIgnoreCase("no")) {
            return Fuzzy.NO;
        }
        return Fuzzy.UNKNOWN;
    }
}
