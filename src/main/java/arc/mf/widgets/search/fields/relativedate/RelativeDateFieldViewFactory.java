package arc.mf.widgets.search.fields.relativedate;

import arc.mf.widgets.search.Operator;
import arc.mf.widgets.search.fields.FieldView;
import arc.mf.widgets.search.fields.FieldViewFactory;
import arc.mf.xml.defn.Node;
import arc.utils.StringUtil;
import arc.xml.XmlDoc;

/**
 * Builds relative-date views fixed to one operator, so one factory is needed per operator offered.
 * Their operator words ("in the last", "before the last") differ from the absolute date ones, so a
 * saved search picks one or the other.
 */
public class RelativeDateFieldViewFactory implements FieldViewFactory {

	private RelativeDateFieldFactory _fieldFactory;
	private Operator _operator;

	public RelativeDateFieldViewFactory(Operator operator) {
		if (operator == null) {
			throw new NullPointerException("operator");
		}
		_fieldFactory = new RelativeDateFieldFactory();
		_operator = operator;
	}

	static String words(Operator op) {
		return op == Operator.BEFORE ? "before the last" : "in the last";
	}

	public FieldView restore(XmlDoc.Element e) throws Throwable {
		return new RelativeDateFieldView(e);
	}

	public FieldView create(Node node, Object v) throws Throwable {
		RelativeDateField field = fieldFactory().create(node);
		field.setOperator(_operator);
		field.setInitialValue(v);
		return new RelativeDateFieldView(field);
	}

	public String operator() {
		return _operator.toString();
	}

	public String persistenceKey() {
		return RelativeDateFieldView.PERSISTENCE_KEY;
	}

	public RelativeDateFieldFactory fieldFactory() {
		return _fieldFactory;
	}

	public String name() {
		return _operator == Operator.BEFORE ? "Before the last <period>" : "In the last <period>";
	}

	public String description() {
		return _operator == Operator.BEFORE
				? "Displays a number and a unit. The filter will return assets where the date is older than that period before now."
				: "Displays a number and a unit. The filter will return assets where the date is within that period before now.";
	}

	@Override
	public boolean acceptsAsOperator(String op) {
		if (op == null) {
			return false;
		}
		return StringUtil.compareAsTokens(op, words(_operator), false);
	}
}
