/*
 * Describes a metadata document type as attached to a namespace. On top of the plain definition it
 * adds two capability flags (inheritable, propagable), two current choices (inherit, propagate)
 * and an optional element of values. Instances come either from an existing definition plus a tag
 * collection, or from an XML element carrying the type and definition. The choices can later be
 * changed through the setters.
 */
package arc.mf.model.asset.namespace.metadata;

import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.model.asset.document.MetadataDocument;
import arc.mf.model.asset.document.MetadataNamespaceRef;
import arc.mf.xml.defn.Element;
import arc.utils.CollectionUtil;
import arc.xml.XmlDoc;

import java.util.Collection;

/**
 * @note Extends a MetadataDefinition object to add some information specifically
 *       for the namespace (and asset type) sense in which it is used. 
 */
public class NamespaceAssetMetadata extends MetadataDefinition {

    /**
     * Capability flags, fixed at construction. In the first constructor they are set by whether
     * the tags contain INHERITABLE or PROPAGABLE.
     */
    private boolean _inheritable;
    private boolean _propagable;

    /**
     * Holds the metadata values element; it stays null until setMetadataValues is called, since no
     * constructor fills it.
     */
    private XmlDoc.Element _me;
    private boolean _inherit;
    private boolean _propagate;

    public NamespaceAssetMetadata(MetadataDefinition md, Collection<String> tags) throws Throwable {

        super(null, md.namespace(), md.type(), md.root());
        _inheritable = CollectionUtil.contains(tags, "INHERITABLE");
        _propagable = CollectionUtil.contains(tags, "PROPAGABLE");
        _inherit = true;
        _propagate = true;
    }

    public NamespaceAssetMetadata(XmlDoc.Element me) throws Throwable {

        this(me, true, true);
    }

    public NamespaceAssetMetadata(XmlDoc.Element me, boolean inheritable, boolean propagable) throws Throwable {

        // The @type attribute is split into its namespace and name parts, and the nested
        // definition element becomes the definition root. Missing inherit or propagate children
        // default to true.
        super(null, new MetadataNamespaceRef(MetadataDocument.namespacePart(me.value("@type"))),
                MetadataDocument.namePart(me.value("@type")), new Element(null, me.element("definition")));
        _inheritable = inheritable;
        _propagable = propagable;
        _inherit = me.booleanValue("inherit", true);
        _propagate = me.booleanValue("propagate", true);
    }

    public boolean inheritable() {

        return _inheritable;
    }

    public void setInherit(boolean inherit) {

        _inherit = inherit;
    }

    public boolean inherit() {

        return _inherit;
    }

    public boolean propagable() {

        return _propagable;
    }

    public void setPropagate(boolean propagate) {

        _propagate = propagate;
    }

    public boolean propagate() {

        return _propagate;
    }

    public XmlDoc.Element metadataValues() {

        return _me;
    }

    public void setMetadataValues(XmlDoc.Element metadataValues) {

        _me = metadataValues;

    }
}
