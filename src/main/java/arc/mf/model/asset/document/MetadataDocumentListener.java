package arc.mf.model.asset.document;

/**
 * Told of changes to a metadata document type.
 */
public interface MetadataDocumentListener {

    void changeInProperties(MetadataDocument md);

    void changeInDefinition(MetadataDocument md);

}
