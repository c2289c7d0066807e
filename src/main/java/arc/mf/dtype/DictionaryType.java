/*
 * Ties an enumeration type to a named dictionary, draws its values from a
 * DictionaryEnumerationSource and reports a missing dictionary as a definition error.
 */
package arc.mf.dtype;

import arc.xml.XmlDoc;

/**
 * A kind of EnumerationType defined in a dictionary.
 */
public class DictionaryType extends EnumerationType<String> {

    public static final String TYPE_NAME = "dictionary";

    public DictionaryType(String dictionary) {
        // A null name gives no value source. Prefix matching is case-insensitive for every type
        // built through this constructor.
        super(dictionary == null ? null : new DictionaryEnumerationSource(dictionary, false));
        setDictionary(dictionary);
    }

    public DictionaryType() {
        super();
    }

    public DictionaryType(XmlDoc.Element xe) throws Throwable {
        super(xe);
    }

    @Override
    public String displayName() {
        return TYPE_NAME;
    }

    @Override
    public String detailedHelpText() {
        return "\nDictionary: " + super.dictionary();
    }

    @Override
    public void validateDefinition(ValidationReport vr) {
        if (dictionary() == null) {
            vr.report(ValidationReport.Event.ERROR, "Dictionary not specified.");
        }
    }

}
