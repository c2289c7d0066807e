/*
 * Builds AbsoluteDateField instances. supports accepts only nodes whose type name is exactly
 * "date"; create builds a field from a schema node and restore builds one from a saved element.
 */
package arc.mf.widgets.search.fields.absolutedate;

import arc.mf.widgets.search.fields.FieldFactory;
import arc.mf.xml.defn.Node;
import arc.xml.XmlDoc;

public class AbsoluteDateFieldFactory implements FieldFactory {

    public boolean supports(Node node) {
        return node.type().name().equals("date");
    }

    
    public AbsoluteDateField create(Node node) {
        return new AbsoluteDateField(node);
    }
    
    
    public AbsoluteDateField restore(XmlDoc.Element e) throws Throwable {
        return new AbsoluteDateField(e);
    }

}
