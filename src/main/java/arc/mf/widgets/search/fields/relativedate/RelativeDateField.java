package arc.mf.widgets.search.fields.relativedate;

import arc.mf.client.util.DateTime;
import arc.mf.dtype.DateType;
import arc.mf.widgets.search.Operator;
import arc.mf.widgets.search.fields.Field;
import arc.mf.xml.defn.Node;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.Calendar;
import java.util.Date;

/**
 * Search field for "date" nodes that compares the node's value against a moment some hours, days,
 * weeks, months or years before now: AFTER finds dates within that period, BEFORE dates older
 * than it. The moment is worked out each time the query is built.
 */
public class RelativeDateField extends Field {

	public enum Unit {
		HOURS("hours", Calendar.HOUR_OF_DAY), DAYS("days", Calendar.DAY_OF_MONTH), WEEKS("weeks",
				Calendar.WEEK_OF_YEAR), MONTHS("months", Calendar.MONTH), YEARS("years", Calendar.YEAR);

		private final String _label;
		private final int _field;

		Unit(String label, int field) {
			_label = label;
			_field = field;
		}

		@Override
		public String toString() {
			return _label;
		}
	}

	private Operator _operator;
	private Integer _amount;
	private Unit _unit = Unit.DAYS;
	private boolean _time = false;

	public RelativeDateField(Node node) {
		super(node);
		_operator = Operator.AFTER;
		if (node.type() instanceof DateType && ((DateType) node.type()).includesTime()) {
			_time = true;
		}
	}

	/**
	 * Restores from saved XML. "operator" and "unit" must name constants of their enums.
	 */
	public RelativeDateField(XmlDoc.Element e) throws Throwable {
		super(e);
		_operator = Operator.valueOf(e.value("operator"));
		_unit = Unit.valueOf(e.value("unit"));
		_time = e.booleanValue("time", false);
	}

	/**
	 * Returns null while no amount is set. With a date-only node, the moment is given as a date.
	 */
	public String where() {
		if (_amount == null) {
			return null;
		}
		Date d = moment(new Date());
		return "xpath(" + path() + ") " + operator().queryOperator() + " '"
				+ (_time ? DateTime.dateTimeAsServerString(d) : DateTime.SERVER_DATE_FORMAT.format(d)) + "'";
	}

	/**
	 * now less the amount of units.
	 */
	Date moment(Date now) {
		Calendar c = Calendar.getInstance();
		c.setTime(now);
		c.add(_unit._field, -_amount);
		return c.getTime();
	}

	public boolean hasValueSet() {
		return _amount != null;
	}

	public Operator operator() {
		return _operator;
	}

	public void setOperator(Operator operator) throws Throwable {
		_operator = operator;
		valueChanged();
	}

	public Integer amount() {
		return _amount;
	}

	public Unit unit() {
		return _unit;
	}

	public void setValue(Integer amount, Unit unit) throws Throwable {
		_amount = amount;
		_unit = unit;
		valueChanged();
	}

	/**
	 * The amount and unit as one string, e.g. "7 DAYS", or null while no amount is set.
	 */
	public String value() {
		return _amount == null ? null : _amount + " " + _unit.name();
	}

	@Override
	public void write(XmlWriter w) throws Throwable {
		super.write(w);
		w.add("operator", operator());
		w.add("unit", _unit.name());
		w.add("time", _time);
	}

	/**
	 * Takes a value in the form value() gives. Anything else is ignored. Does not call
	 * valueChanged.
	 */
	@Override
	public void setInitialValue(Object v) {
		if (!(v instanceof String)) {
			return;
		}
		String[] p = ((String) v).split(" ");
		try {
			Unit u = Unit.valueOf(p[1]);
			_amount = Integer.valueOf(p[0]);
			_unit = u;
		} catch (RuntimeException e) {
			// not a relative date value
		}
	}
}
