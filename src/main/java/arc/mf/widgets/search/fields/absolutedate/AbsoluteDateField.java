/*
 * Holds one date bound for a search filter and turns it into a query clause. The node constructor
 * sets the operator to AFTER and turns time on only when the node's type is a DateType that
 * includes time. The XML constructor reads both settings back from the "operator" and "time"
 * values that write stores. where returns null until a date is set. setOperator and setValue both
 * call valueChanged, but setInitialValue only stores the date.
 */
package arc.mf.widgets.search.fields.absolutedate;

import arc.mf.client.util.DateTime;
import arc.mf.dtype.DateType;
import arc.mf.widgets.search.Operator;
import arc.mf.widgets.search.fields.Field;
import arc.mf.xml.defn.Node;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.Date;

public class AbsoluteDateField extends Field {

    private Operator _operator;
    private Date _value;
    private boolean _time = false;
    
    public AbsoluteDateField(Node node) {
        super(node);
        _operator = Operator.AFTER;
        
        if (node.type() instanceof DateType) {
            DateType dateType = (DateType)node.type();
            if (dateType.includesTime()) {
                _time = true;
            }            
        }
    }
    
    public AbsoluteDateField(XmlDoc.Element e) throws Throwable {
        super(e);
        _operator = Operator.valueOf(e.value("operator"));
        _time = e.booleanValue("time", false);
    }


    public String where() {
        if (_value == null) {
            return null;
        }

        // The date is wrapped in single quotes after the operator's query form, giving a clause
        // shaped like "xpath(p) op 'date'".
        return "xpath(" + path() + ") " + operator().queryOperator()
                + " '" + formatValue(_value) + "'";
    }


    /**
     * Fields that include time use the server date-time string; all others use the date-only
     * server format.
     */
    private String formatValue(Date value) {
        if (_time) {
            return DateTime.dateTimeAsServerString(_value);
        }
        return DateTime.SERVER_DATE_FORMAT.format(_value);
    }


    /**
     * Whether this field has a value set.
     */
    public boolean hasValueSet() {
        return _value != null;
    }

    
    public Operator operator() {
        return _operator;
    }

    
    public boolean includeTime() {
    	return _time;
    }


    public void setOperator(Operator operator) throws Throwable {
        _operator = operator;
        valueChanged();
    }


    public Date value() {
        return _value;
    }


    public void setValue(Date value) throws Throwable {
        _value = value;
        valueChanged();
    }


    @Override
    public void write(XmlWriter w) throws Throwable {
        super.write(w);
        w.add("operator", operator());
        w.add("time", includeTime());
    }


	@Override
	public void setInitialValue(Object v) {
		// A null or non-Date argument leaves the current value unchanged, and no change
		// notification is sent here.
		if (v == null) {
			return;
		}
		if (v instanceof Date) {
			_value = (Date) v;
		}
	}

}
