/*
 * Counts assets in one namespace or in a group of namespaces through asset.namespace.count,
 * requesting the acount figure too, and turns the count and acount values of the reply into a
 * NamespaceContentStatistics. Only one of the two fields is set, depending on which constructor
 * was used.
 */
package arc.mf.model.asset.namespace.message;

import arc.mf.model.asset.namespace.NamespaceContentStatistics;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectMessage;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class GetContentStatistics extends ObjectMessage<NamespaceContentStatistics> {

    private NamespaceRef _ns;
    List<NamespaceRef> _nsRefs;

    public GetContentStatistics(NamespaceRef ns) {
        _ns = ns;
    }

    public GetContentStatistics(List<NamespaceRef> nsRefs) {
        _nsRefs = nsRefs;
    }

    @Override
    protected String idToString() {
        // A group request has no single name, so a fixed label is used.
        if (_ns == null) {
            return "NamespaceGroup";
        }
        return _ns.name();
    }

    @Override
    protected NamespaceContentStatistics instantiate(XmlDoc.Element xe) throws Throwable {
        return new NamespaceContentStatistics(xe.longValue("count"), xe.longValue("acount"));
    }

    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {
        // With no list, the single namespace's path is sent; otherwise one namespace element is
        // written per list entry.
        if (ListUtil.isEmpty(_nsRefs)) {
            w.add("namespace", _ns.path());
        } else {
            for (NamespaceRef ns : _nsRefs) {
                w.add("namespace", ns.path());
            }
        }
        w.add("acount", true);
    }

    @Override
    protected String messageServiceName() {
        return "asset.namespace.count";
    }

    @Override
    protected String objectTypeName() {
        return "Collection";
    }
}
