/*
 * Decides whether a metadata node can take a field, and creates or restores one.
 */
package arc.mf.widgets.search.fields;

import arc.mf.xml.defn.Node;
import arc.xml.XmlDoc;

public interface FieldFactory {

    boolean supports(Node node);

    Field create(Node node);

    Field restore(XmlDoc.Element e) throws Throwable;
}
