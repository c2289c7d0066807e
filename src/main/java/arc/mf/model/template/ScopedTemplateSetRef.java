/*
 * Collects a list of namespace ids and turns them into one asset query for explorer templates
 * stored in any of those namespaces. The first id is the namespace the templates are wanted for,
 * and the reply is parsed into a ScopedTemplateSet that uses it to apply each template's scope.
 * References are built either from namespace tree nodes or from a namespace's path, which is
 * fetched asynchronously.
 */
package arc.mf.model.template;

import arc.mf.client.ServerClient;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.DerivativeFuture;
import arc.mf.client.future.Future;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.NamespaceTreeNode;
import arc.mf.model.service.ServiceTransform;
import arc.utils.CollectionUtil;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.List;

public class ScopedTemplateSetRef {

    private List<Long> _nsids;
    private long _thisNsId;

    public ScopedTemplateSetRef(List<Long> nsids) {

        _nsids = nsids;
        // The first id is treated as the current namespace, so the list must hold at least one id.
        _thisNsId = nsids.get(0);
    }

    public static ScopedTemplateSetRef from(List<NamespaceTreeNode> ns) {

        if (CollectionUtil.isEmpty(ns)) {
            return null;
        }

        List<Long> nsids = Transform.transformNE(ns, new Transformer<NamespaceTreeNode, Long>() {

            @Override
            public Long transform(NamespaceTreeNode input) throws Throwable {
                return input.namespace().id();
            }
        });

        // A transform that yields no ids also gives null, so from() never passes an empty list to
        // the constructor.
        if (CollectionUtil.isEmpty(nsids)) {
            return null;
        }

        return new ScopedTemplateSetRef(nsids);
    }

    public Future<ScopedTemplateSet> resolveInFuture() throws Throwable {

        if (CollectionUtil.isEmpty(_nsids)) {

            // With no ids there is nothing to query, so an already completed future is returned.
            return new CompletedFuture<ScopedTemplateSet>();
        }

        final String where = "xpath(arc.gui.client:application-template/app) = 'explorer' and " + nsidPred();

        XmlStringWriter w = new XmlStringWriter();
        w.add("where", where);
        // get-meta returns the metadata that ScopedTemplate reads for each asset.
        w.add("action", "get-meta");

        return AssetServices.ASSET_QUERY.call(w.document(), new ServiceTransform<ScopedTemplateSet>() {

            @Override
            public ScopedTemplateSet transform(XmlDoc.Element se, List<ServerClient.Output> outputs) throws Throwable {

                return new ScopedTemplateSet(_thisNsId, se);
            }
        });
    }

    /**
     * Builds an or-joined test over all ids: for ids 5 and 9 it gives
     * (xpath(arc.gui.client:application-template/namespace-id) = '5' or
     * xpath(arc.gui.client:application-template/namespace-id) = '9').
     */
    private String nsidPred() {

        StringBuilder w = new StringBuilder("(");
        String or = "";
        for (Long id : _nsids) {

            w.append(or);
            w.append("xpath(" + TemplateRef.LAYOUT_DOCTYPE + "/namespace-id) = '"+id+"'");
            or = " or ";
        }
        w.append(")");

        return w.toString();
    }

    public static Future<ScopedTemplateSetRef> fromNamespace(NamespaceRef namespace) {

        return namespace.namespacePath().then(new DerivativeFuture<List<Namespace>, ScopedTemplateSetRef>() {

            @Override
            protected void doFutureWork() throws Throwable {

                List<Long> ids = Transform.transform(past().result(), new Transformer<Namespace, Long>() {
                    @Override
                    public Long transform(Namespace input) throws Throwable {
                        return input.id();
                    }
                });
                // The first namespace in the fetched path becomes the namespace the templates are
                // chosen for.
                setResult(new ScopedTemplateSetRef(ids));
            }

        });
    }
}
