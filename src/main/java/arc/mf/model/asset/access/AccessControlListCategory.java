package arc.mf.model.asset.access;

/**
 * The part of a namespace an ACL entry applies to; its element name is used in ACL XML.
 */
public enum AccessControlListCategory {

    NAMESPACE("namespace"), ASSET("asset"), ASSET_CONTENT("asset-content");

    private String _elementName;

    private AccessControlListCategory(String elementName) {
        _elementName = elementName;
    }

    public String elementName() {
        return _elementName;
    }

    /**
     * The category of that element name, or null if unknown.
     */
    public static AccessControlListCategory category(String elementName) {
        for (AccessControlListCategory c : values()) {
            if (c._elementName.equals(elementName)) {
                return c;
            }
        }
        return null;
    }

}
