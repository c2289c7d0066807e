/*
 * Holds a language and its description, both stored as given and exposed only through getters,
 * with no way to change them after construction.
 */
package arc.mf.model.dictionary;

/**
 * A language variant a dictionary supports.
 */
public class VariantDefinition {

    private String _language;
    private String _description;

    public VariantDefinition(String language, String description) {
        _language = language;
        _description = description;
    }

    public String language() {
        return _language;
    }

    public String description() {
        return _description;
    }

}
