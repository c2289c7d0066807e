/*
 * Resolves the set of document types declared in one namespace: it calls the server service
 * asset.doc.type.list with the namespace name and wraps the reply in a MetadataDocumentSet.
 */
package arc.mf.model.asset.document;

import arc.mf.object.ObjectRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class MetadataDocumentSetRef
        extends
        ObjectRef<MetadataDocumentSet>
{

    private MetadataNamespaceRef _namespace;

    public MetadataDocumentSetRef(MetadataNamespaceRef namespace)
    {

        _namespace = namespace;
    }

    public MetadataNamespaceRef namespace()
    {

        return _namespace;
    }

    @Override
    protected void resolveServiceArgs(XmlStringWriter w) throws Throwable
    {

        w.add("namespace", namespace().name());
    }

    @Override
    protected MetadataDocumentSet instantiate(XmlDoc.Element xe) throws Throwable
    {

        return new MetadataDocumentSet(xe);
    }

    @Override
    protected String resolveServiceName()
    {

        return "asset.doc.type.list";
    }

    @Override
    public String idToString()
    {

        // The set is named by its namespace alone, so two refs to the same namespace give the same
        // id text.
        return namespace().name();
    }

    @Override
    public String referentTypeName()
    {

        return "MetadataDocumentSet";
    }

}
