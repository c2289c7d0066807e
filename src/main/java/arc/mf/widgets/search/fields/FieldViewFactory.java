/*
 * Creates and restores field views for one operator, tied to a field factory and identified by a
 * persistence key.
 */
package arc.mf.widgets.search.fields;

import arc.mf.xml.defn.Node;
import arc.xml.XmlDoc;

public interface FieldViewFactory {

    FieldView create(Node node,Object field) throws Throwable;

    FieldView restore(XmlDoc.Element e) throws Throwable;

    String persistenceKey();

    FieldFactory fieldFactory();

    String name();

    String description();

    String operator();

    boolean acceptsAsOperator(String op);
}
