/*
 * Holds the asset id of an application configuration template together with the text search
 * settings parsed from its XML content.
 */
package arc.mf.model.template;

import arc.mf.model.asset.search.TextSearchConfiguration;
import arc.xml.XmlDoc;

public class ApplicationConfiguration {

    private TextSearchConfiguration _textSearchConfig;

    private long _id;

    public ApplicationConfiguration(long id, XmlDoc.Element content) throws Throwable {

        _id = id;
        // With no content at all, the text search configuration stays null instead of taking
        // defaults.
        if (content != null) {

            // Reads the text search settings under application-configuration/text-search; without
            // them every setting takes its default.
            XmlDoc.Element ts = content.element("application-configuration/text-search");
            _textSearchConfig = new TextSearchConfiguration(ts == null ? new XmlDoc.Element("text-search") : ts);
        }
    }

    public TextSearchConfiguration textSearchConfiguration() {
        return _textSearchConfig;
    }

    public long id() {
        return _id;
    }

}
