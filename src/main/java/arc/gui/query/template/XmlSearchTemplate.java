/*
 * Search template type whose instances are constructed from a parsed XML element.
 */
package arc.gui.query.template;

import arc.xml.XmlDoc;

public class XmlSearchTemplate {

    public XmlSearchTemplate(XmlDoc.Element xe) {

    }
}
