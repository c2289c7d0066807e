/*
 * Creates absolute-date views bound to one fixed operator, and describes them for a filter
 * chooser. create builds a field through AbsoluteDateFieldFactory, applies the operator and then
 * the initial value, and wraps the field in a view. restore rebuilds the view from a saved
 * element, which carries its own operator. name, description and acceptsAsOperator map BEFORE to
 * "older than" and AFTER to "newer than"; any other operator gives null or false.
 */
package arc.mf.widgets.search.fields.absolutedate;

import arc.mf.widgets.search.Operator;
import arc.mf.widgets.search.fields.FieldView;
import arc.mf.widgets.search.fields.FieldViewFactory;
import arc.mf.xml.defn.Node;
import arc.utils.StringUtil;
import arc.xml.XmlDoc;

public class AbsoluteDateFieldViewFactory implements FieldViewFactory {

    private AbsoluteDateFieldFactory _fieldFactory;
    private Operator _operator;

    public AbsoluteDateFieldViewFactory(Operator operator) {

        // A null operator is rejected at construction, so the later switches on _operator never
        // receive null.
        if (operator == null) {
            throw new NullPointerException("operator");
        }

        _fieldFactory = new AbsoluteDateFieldFactory();
        _operator = operator;
    }


    public FieldView restore(XmlDoc.Element e) throws Throwable {
        return new AbsoluteDateFieldView(e);
    }


    public FieldView create(Node node, Object v) throws Throwable {
        AbsoluteDateField field = fieldFactory().create(node);
        // The operator and initial value must be set before the view is built, because the view's
        // constructor reads field.value() to seed its picker.
        field.setOperator(_operator);
        field.setInitialValue(v);
        return new AbsoluteDateFieldView(field);
    }


    public String operator() {
        return _operator.toString();
    }


    public String persistenceKey() {
        return AbsoluteDateFieldView.PERSISTENCE_KEY;
    }


    public AbsoluteDateFieldFactory fieldFactory() {
        return _fieldFactory;
    }


    public String name() {
        switch (_operator) {
            case BEFORE:
                return "Older than <date>";
            case AFTER:
                return "Newer than <date>";
            default:
                return null;
        }
    }


    public String description() {
        switch (_operator) {
            case BEFORE:
                return "Displays a date chooser. The filter will return assets where the date is older than the selected date.";
            case AFTER:
                return "Displays a date chooser. The filter will return assets where the date is newer than the selected date.";
            default:
                return null;
        }
    }


    @Override
    public boolean acceptsAsOperator(String op) {
        // A null operator text never matches, whatever this factory's operator is.
        if (op == null) {
            return false;
        }
        switch (_operator) {
            case BEFORE:
                // The text is matched against the phrase that describes this factory's operator,
                // the same wording used in name and description.
                return StringUtil.compareAsTokens(op, "older than", false);
            case AFTER:
                return StringUtil.compareAsTokens(op, "newer than", false);
            default:
                return false;
        }
    }

}
