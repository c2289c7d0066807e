package arc.mf.model.asset.document;

import arc.mf.model.asset.QueryableSetOfAssets;
import arc.mf.model.asset.document.messages.CheckDocumentExistance;
import arc.mf.model.asset.document.messages.DestroyDocument;
import arc.mf.model.asset.document.messages.GetDocumentUsageStatistics;
import arc.mf.model.asset.document.messages.GetTagsDocument;
import arc.mf.model.asset.document.messages.RemoveAllTagsDocument;
import arc.mf.model.asset.document.messages.RenameDocument;
import arc.mf.model.asset.document.messages.SetTagsDocument;
import arc.mf.object.ObjectMessageResponse;
import arc.mf.object.ObjectRef;
import arc.utils.CollectionUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;
import arc.xml.XmlWriter;

import java.util.Collection;
import java.util.List;

import util.IncompleteImplementationException;

/**
 * References a document type by namespace and name, resolved with asset.doc.type.describe. It also
 * tracks resolution of the namespace document ACL.
 */
public class MetadataDocumentRef extends ObjectRef<MetadataDocument> implements QueryableSetOfAssets {

    public static final String PERSISTENT_TYPE = "asset.document.type";

    private String _namespace;
    private String _name;
    private boolean _mustExist;
    private XmlDoc.Element _template;
    private List<String> _languages;

    public MetadataDocumentRef(String typeName) {

        // An unqualified name leaves the namespace null, so path() and qualifiedName() give the
        // bare name.
        _namespace = MetadataDocument.namespacePart(typeName);
        _name = MetadataDocument.namePart(typeName);

        _mustExist = true;
    }

    public MetadataDocumentRef(String typeName, List<String> languages) {
        _namespace = MetadataDocument.namespacePart(typeName);
        _name = MetadataDocument.namePart(typeName);
        _mustExist = true;
        _languages = languages;
    }

    public MetadataDocumentRef(MetadataDocument doc) {

        super(doc);
        _namespace = doc.namespace().name();
        _name = doc.type();
        _mustExist = true;
    }

    public MetadataDocumentRef(XmlDoc.Element xe) throws Throwable {

        _namespace = xe.value("namespace");
        _name = xe.value("name");

        _mustExist = true;
    }

    public void setMustExist(boolean mustExist) {

        _mustExist = mustExist;
    }

    @Override
    public String persistentObjectType() {

        return PERSISTENT_TYPE;
    }

    public String qualifiedName() {
        if (_namespace == null) {
            return _name;
        }
        return _namespace + ":" + _name;
    }

    public void setTemplat(XmlDoc.Element template) {

        _template = template;
    }

    public XmlDoc.Element template() {

        return _template;
    }

    public String namespace() {
        return _namespace;
    }

    public String name() {
        return _name;
    }

    public String path() {
        if (namespace() == null) {
            return name();
        } else {
            return namespace() + ":" + name();
        }
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {

        // The type element carries the must-exist flag. Each requested language is sent as its own
        // element.
        w.add("type", new String[] { "must-exist", Boolean.toString(_mustExist) }, path());
        if (_languages != null) {
            for (String l : _languages) {
                w.add("language", l);
            }
        }
    }

    @Override
    protected MetadataDocument instantiate(XmlDoc.Element xe) throws Throwable {

        XmlDoc.Element te = xe.element("type");

        // A reply with no type element yields a blank document built from this reference's
        // namespace and name. The template is merged only into described documents.
        if (te == null) {
            // Can't assume the existence of a namespace and type.
            MetadataDocument md = new MetadataDocument(new MetadataNamespaceRef(namespace()), name());
            return md;
        } else {
            MetadataDocument md = new MetadataDocument(te);
            if (_template != null) {
                md.mergeTemplate(_template);
            }
            return md;
        }
    }

    @Override
    protected String resolveServiceName() {

        return "asset.doc.type.describe";
    }

    @Override
    public String idToString() {

        return path();
    }

    @Override
    public String referentTypeName() {

        return "Metadata Document";
    }

    public void usageStatistics(ObjectMessageResponse<DocumentUsageStatistics> rh) throws Throwable {

        (new GetDocumentUsageStatistics(this)).send(rh);
    }

    public void destroy(ObjectMessageResponse<MetadataDocumentRef> rh) throws Throwable {

        (new DestroyDocument(this)).send(rh);
    }

    @Override
    public String setOfAssetsQuery(boolean deep) {

        // Selects assets holding a value for this type, e.g. "xpath(ns:t) has value". The deep
        // flag is not used.
        return "xpath(" + path() + ") has value";
    }

    public static void exists(String path, ObjectMessageResponse<Boolean> rh) throws Throwable {

        (new CheckDocumentExistance(path)).send(rh);
    }

    /**
     * Renames this document type.
     * 
     * @param newPath
     *            The new path for the document type.
     * @param rh
     *            The return handler.
     * @throws Throwable
     *             Any exception thrown while processing the request.
     */
    public void rename(String newPath, ObjectMessageResponse<MetadataDocumentRef> rh) throws Throwable {

        (new RenameDocument(this, newPath)).send(rh);
    }

    public void getTags(ObjectMessageResponse<Collection<String>> rh) throws Throwable {
        (new GetTagsDocument(this)).send(rh);
    }

    public void setTags(List<String> tags, ObjectMessageResponse<MetadataDocumentRef> rh) throws Throwable {
        // A null or empty list removes all tags rather than setting an empty set.
        if (CollectionUtil.isEmpty(tags)) {
            (new RemoveAllTagsDocument(this)).send(rh);
        } else {
            (new SetTagsDocument(this, tags)).send(rh);
        }
    }

    public static String getPath(String namespace, String document) {
        // A null namespace gives the bare document name; otherwise the result is "ns:doc".
        String path = document;
        if (namespace != null) {
            path = namespace + ":" + path;
        }
        return path;
    }

    @Override
    public void save(XmlWriter w) throws Throwable {
        // The namespace is omitted when null; the name is always written.
        if (_namespace != null) {
            w.add("namespace", _namespace);
        }
        w.add("name", _name);
    }

    /**
     * Indicates we are currently calculating the metadata ACL for this document.
     */
    private boolean _resolvingDocumentAccess = false;

    /**
     * If this object refers to a document, then this resolves the ACL for that namespace and document. To be fully
     * resolved resolvedMetadataAcl() must return true.
     */
    private NamespaceDocumentAccess _documentAccess = null;

    /**
     * If the metadata ACL has been resolved.
     *
     * @return true indicates that the document access has been resolved.
     */
    public boolean resolvedMetadataAcl() {
        return _documentAccess != null;
    }

    /**
     * Returns the resolved document access. If resolvedMetadataAcl() returns <code>true</code> this function is valid.
     *
     * @return
     */
    public NamespaceDocumentAccess metadataAcl() {
        return _documentAccess;
    }

    public void setMetadataAcl(NamespaceDocumentAccess acl) {
        // Storing the ACL also clears the resolving flag.
        _documentAccess = acl;
        _resolvingDocumentAccess = false;
    }

    /**
     * Indicates we are currently calculating the metadata ACL. This check should precede calling
     * setResolvingMetadataAcl().<li> If this value is <code>true</code> we should consider the metadata acl
     * indeterminate and call dependent callback handlers.</li> <li>If this value is <code>false</code>, start the
     * process of resolving the metadata acl (call setResolvingMetadataAcl()).</li>
     *
     * Once the metadata ACL has been obtained call setMetadataAcl(aclForResourceObject).
     *
     * @return true, the ACL is currently being resolved. Don't attempt to calculate it again.
     */
    public boolean resolvingMetadataAcl() {
        return _resolvingDocumentAccess;
    }

    /**
     * Sets the status of resolving to "true". This means we don't try to evaluate the ACL again.
     */
    public void setResolvingMetadataAcl() {
        // The flag stays set until setMetadataAcl is called; nothing else here clears it.
        _resolvingDocumentAccess = true;
    }

    static public void declarePersistent() {

        // This always throws.
        IncompleteImplementationException.throwUnchecked("MetadataDocumentRef");
    }
}
