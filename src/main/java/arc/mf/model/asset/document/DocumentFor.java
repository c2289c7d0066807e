package arc.mf.model.asset.document;

/**
 * What kind of object a metadata document type is for.
 */
public enum DocumentFor {

    ASSET("asset"), NAMESPACE("namespace"), USER("user");

    public static final DocumentFor DEFAULT = ASSET;

    private String _valueName;

    private DocumentFor(String valueName) {
        _valueName = valueName;
    }

    /**
     * The name used by the server.
     */
    public String valueName() {
        return _valueName;
    }

    /**
     * The value of that server name (ignoring case), or null if unknown.
     */
    public static DocumentFor byName(String name) {
        for (DocumentFor f : values()) {
            if (f._valueName.equalsIgnoreCase(name)) {
                return f;
            }
        }
        return null;
    }

}
