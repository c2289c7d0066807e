/*
 * Names a metadata document type, optionally qualified by a namespace, and pairs it with an
 * AccessControlList. The name can be set as a separate namespace and type, or as one qualified
 * string that setQualifiedType splits and qualifiedType rebuilds. The ACL is built from XML acl
 * elements by the constructors or assigned directly, and equality ignores it.
 */
package arc.mf.access;

import arc.mf.model.asset.access.AccessControlList;
import arc.xml.XmlDoc;

import java.util.List;

public class MetadataDocument {

    private String _namespace;
    private String _type;
    private AccessControlList _acl;

    /**
     * Leaves namespace, type and ACL all null.
     */
    public MetadataDocument() {
    }

    public MetadataDocument(String qualifiedType) throws Throwable {
        this();
        setQualifiedType(qualifiedType);
    }

    public MetadataDocument(String namespace, String type) throws Throwable {
        // Passes null elements on to AccessControlList, so this constructor still builds an ACL
        // object rather than leaving the field null.
        this(namespace, type, null);
    }

    public MetadataDocument(String namespace, String type, List<XmlDoc.Element> acls) throws Throwable {
        this();
        setNamespace(namespace);
        setType(type);
        setACL(acls);

    }

    public MetadataDocument(String qualifiedType, List<XmlDoc.Element> acls) throws Throwable {
        this();
        setQualifiedType(qualifiedType);
        setACL(acls);
    }

    private void setACL(List<XmlDoc.Element> acls) throws Throwable {
        _acl = new AccessControlList(acls);
    }

    public String qualifiedType() {
        // Without a namespace the bare type is returned: namespace "ns" and type "doc" give
        // "ns:doc", while a null namespace gives "doc".
        String qn = _type;
        if (_namespace != null) {
            qn = _namespace + ":" + qn;
        }
        return qn;

    }

    public MetadataDocument setQualifiedType(String qualifiedType) {
        String namespace = null;
        String type = null;

        // Splits only at the first colon: "a:b:c" gives namespace "a" and type "b:c", and ":doc"
        // gives an empty namespace. With no colon, the namespace is reset to null.
        int idx = qualifiedType.indexOf(':');
        if (idx != -1) {
            namespace = qualifiedType.substring(0, idx);
            type = qualifiedType.substring(idx + 1);
        } else {
            type = qualifiedType;
        }

        setNamespace(namespace);
        setType(type);

        return this;
    }

    public String namespace() {
        return _namespace;
    }

    public MetadataDocument setNamespace(String namespace) {
        this._namespace = namespace;
        return this;
    }

    public String type() {
        return _type;
    }

    public MetadataDocument setType(String type) {
        _type = type;
        return this;
    }

    public AccessControlList acl() {
        return _acl;
    }

    public MetadataDocument setACL(AccessControlList acl) {
        this._acl = acl;
        return this;
    }

    @Override
    public String toString() {
        return "MetadataDocument [namespace()=" + namespace() + ", type()=" + type() + ", acl()=" + acl() + "]";
    }

    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;

        if (!(object instanceof MetadataDocument)) {
            return false;
        }

        MetadataDocument a = (MetadataDocument) object;
        // Namespaces match without regard to case, and null equals only null; the
        // non-short-circuit & means the types are compared even when the namespaces differ.
        if ((a.namespace() == null ? namespace() == null : a.namespace().equalsIgnoreCase(namespace()))
                & a.type().equalsIgnoreCase(type())) {
            return true;
        }

        return false;
    }
}
