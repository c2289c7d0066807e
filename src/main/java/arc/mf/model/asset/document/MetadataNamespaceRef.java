/*
 * Refers to a metadata namespace by name and resolves it with asset.doc.namespace.describe. It
 * also sends the usage, destroy and existence-check messages for that name. Through save, the XML
 * constructor and declarePersistent, it can be written out and rebuilt. It also gives a query that
 * selects every asset holding a document in the namespace. A null name and ":" both denote the
 * global namespace.
 */
package arc.mf.model.asset.document;

import arc.mf.model.asset.QueryableSetOfAssets;
import arc.mf.model.asset.document.messages.CheckNamespaceExistance;
import arc.mf.model.asset.document.messages.DestroyNamespace;
import arc.mf.model.asset.document.messages.GetNamespaceUsageStatistics;
import arc.mf.object.ObjectMessageResponse;
import arc.mf.object.ObjectRef;
import arc.mf.object.persistent.PersistentErrorLog;
import arc.mf.object.persistent.PersistentObjectFactory;
import arc.mf.object.persistent.PersistentObjectRegistry;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;
import arc.xml.XmlWriter;

public class MetadataNamespaceRef
        extends
        ObjectRef<MetadataNamespace> implements QueryableSetOfAssets {

    public static final String PERSISTENT_TYPE = "asset.document.namespace";

    public static final String GLOBAL_NAMESPACE_NAME = ":";

    public static final String OBJECT_TYPE = "Metadata Namespace";

    /**
     * Either null or ":" marks the global namespace; isGlobalNamespace and idToString treat both
     * as global.
     */
    private String _name;

    /*
     * Represents the global namespace
     */
    public MetadataNamespaceRef() {

        this(GLOBAL_NAMESPACE_NAME);
    }

    public MetadataNamespaceRef(String name) {

        _name = name;
    }

    public MetadataNamespaceRef(MetadataNamespace ns) {

        super(ns);
        _name = ns.name();
    }

    /**
     * Reads the same "namespace" element that save writes, which lets the persistent factory
     * rebuild a ref from saved state.
     */
    public MetadataNamespaceRef(XmlDoc.Element xe) throws Throwable {

        _name = xe.value("namespace");
    }

    @Override
    public String persistentObjectType() {

        return PERSISTENT_TYPE;
    }

    public String name() {

        return _name;
    }

    public boolean isGlobalNamespace() {

        if (_name == null) {

            return true;
        } else {

            return _name.equals(GLOBAL_NAMESPACE_NAME);
        }
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {

        w.add("namespace", name());
    }

    @Override
    protected MetadataNamespace instantiate(XmlDoc.Element xe) throws Throwable {

        // The describe reply nests the namespace inside a "namespace" element, so that element is
        // passed on rather than the whole reply.
        return new MetadataNamespace(xe.element("namespace"));
    }

    @Override
    protected String resolveServiceName() {

        return "asset.doc.namespace.describe";
    }

    /**
     * Null is shown as ":" so the global namespace has one printed form whichever way it was
     * built.
     */
    @Override
    public String idToString() {

        String name = name();
        if (name == null) {

            return GLOBAL_NAMESPACE_NAME;
        }
        return name;
    }

    @Override
    public String referentTypeName() {

        return OBJECT_TYPE;
    }

    public void usageStatistics(ObjectMessageResponse<NamespaceUsageStatistics> rh)
            throws Throwable {

        new GetNamespaceUsageStatistics(this).send(rh);
    }

    public void destroy(ObjectMessageResponse<MetadataNamespaceRef> rh)
            throws Throwable {

        new DestroyNamespace(this).send(rh);
    }

    /**
     * Static because it needs only the name: it checks a namespace that may have no ref yet.
     */
    public static void exists(String namespace,
            ObjectMessageResponse<Boolean> rh) throws Throwable {

        new CheckNamespaceExistance(namespace).send(rh);
    }

    /**
     * The deep flag is not used. For the name abc the query is "xpath(abc:*) has value". For the
     * global namespace the prefix is left out, giving "xpath(:*) has value".
     */
    @Override
    public String setOfAssetsQuery(boolean deep) {

        if (isGlobalNamespace()) {
            return "xpath(:*) has value";
        } else {
            return "xpath(" + name() + ":*) has value";
        }
    }

    @Override
    public void save(XmlWriter w) throws Throwable {

        w.add("namespace", _name);

    }

    /**
     * Registers a factory under PERSISTENT_TYPE so that saved refs are rebuilt through the XML
     * constructor. This must run before any saved ref of this type is restored.
     */
    public static void declarePersistent() {

        PersistentObjectRegistry.declare(PERSISTENT_TYPE,
                new PersistentObjectFactory() {

                    @Override
                    public MetadataNamespaceRef create(XmlDoc.Element xe, Object data,
                            PersistentErrorLog log) throws Throwable {

                        return new MetadataNamespaceRef(xe);
                    }
                });
    }

}
