package arc.mf.model.template;

import arc.mf.model.asset.search.TextSearchConfiguration;
import arc.xml.XmlDoc;

public class ApplicationConfiguration {

    private TextSearchConfiguration _textSearchConfig;

    private long _id;

    /**
     * With null content the text search configuration stays null.
     */
    public ApplicationConfiguration(long id, XmlDoc.Element content) throws Throwable {

        _id = id;
        if (content != null) {

            // Expects the text search settings under application-configuration/text-search.
            _textSearchConfig = new TextSearchConfiguration(content.element("application-configuration/text-search"));
        }
    }

    public TextSearchConfiguration textSearchConfiguration() {
        return _textSearchConfig;
    }

    public long id() {
        return _id;
    }

}
