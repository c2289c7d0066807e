/*
 * Builds DistinctValueField instances for nodes whose type name is one of the eight listed scalar
 * types. create builds a field from a schema node and restore builds one from a saved element.
 */
package arc.mf.widgets.search.fields.distinctvalue;

import arc.mf.widgets.search.fields.Field;
import arc.mf.widgets.search.fields.FieldFactory;
import arc.mf.xml.defn.Node;
import arc.xml.XmlDoc;

import java.util.Arrays;

public class DistinctValueFieldFactory implements FieldFactory {

    private final static String[] ALLOWED_DATATYPES =
            new String[] { "boolean", "double", "enumeration", "string",
                "integer", "float", "long", "dictionary" };


    public boolean supports(Node node) {        
        // The match is exact and case-sensitive, so "date" is not accepted here;
        // AbsoluteDateFieldFactory accepts it instead.
        return Arrays.asList(ALLOWED_DATATYPES).contains(node.type().name());
    }

    
    public DistinctValueField create(Node node) {
        return new DistinctValueField(node);
    }

    
    public Field restore(XmlDoc.Element e) throws Throwable {
        return new DistinctValueField(e);
    }

}
