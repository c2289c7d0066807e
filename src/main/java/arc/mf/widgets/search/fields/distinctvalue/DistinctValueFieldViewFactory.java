/*
 * Creates and describes distinct-value views, which use no operator. operator returns null, and
 * acceptsAsOperator accepts only null. create builds the field through DistinctValueFieldFactory
 * and applies the initial value before building the view, so the view's constructor can preselect
 * it. restore rebuilds the view from a saved element.
 */
package arc.mf.widgets.search.fields.distinctvalue;

import arc.mf.widgets.search.fields.Field;
import arc.mf.widgets.search.fields.FieldFactory;
import arc.mf.widgets.search.fields.FieldView;
import arc.mf.widgets.search.fields.FieldViewFactory;
import arc.mf.xml.defn.Node;
import arc.xml.XmlDoc;

public class DistinctValueFieldViewFactory implements FieldViewFactory {

    private DistinctValueFieldFactory _fieldFactory;


    public DistinctValueFieldViewFactory() {
        _fieldFactory = new DistinctValueFieldFactory();
    }


    public FieldView restore(XmlDoc.Element e) throws Throwable {
        return new DistinctValueFieldView(e);
    }


    public FieldView create(Node node, Object initialValue) throws Throwable {
        Field field = fieldFactory().create(node);
        field.setInitialValue(initialValue);
        // The cast holds because _fieldFactory is a DistinctValueFieldFactory, whose create
        // returns a DistinctValueField.
        return new DistinctValueFieldView((DistinctValueField)field);
    }


    public String persistenceKey() {
        return DistinctValueFieldView.PERSISTENCE_KEY;
    }


    public FieldFactory fieldFactory() {
        return _fieldFactory;
    }


    public String name() {
        return "Distinct Values";
    }


    public String description() {
        return "Displays a combo box with the set of distinct values found"
                + " in the underlying data.";
    }


    public String operator() {
        return null;
    }


    public boolean acceptsAsOperator(String op) {
        // Only a request with no operator text matches this factory, since distinct values have no
        // operator.
        return op == null;
    }


}
