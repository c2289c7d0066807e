/*
 * Base for data types, identified only by their name: equality and hashing both use it. Subclasses
 * supply validate and operators and may override value conversion, formatting, help text and
 * restriction saving. Listeners subscribed here are notified through markModified when a subclass
 * changes its definition.
 */
package arc.mf.dtype;

import arc.mf.expr.Operator;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

public abstract class DataType {

	public static final String RESTRICTION = "restriction";

	private String _type;

	/**
	 * Created on the first subscribe; null means no listener was ever added.
	 */
	private Collection<DataTypeListener> _listeners;

	public DataType(String type) {
		_type = type;
	}


	public String name() {
		return _type;
	}

    public String displayName() {
        return name();
    }

	@Override
	public int hashCode() {
		return name().hashCode();
	}


	@Override
	public boolean equals(Object o) {
		// Any other settings are ignored, so BooleanType instances with YES_NO and TRUE_FALSE
		// formats compare equal.
		if (o instanceof DataType) {
			DataType ot = (DataType) o;
			return name().equals(ot.name());
		} else {
            return false;
        }
	}


	public String summaryHelpText() {
		return null;
	}


	public String detailedHelpText() {
		return null;
	}



	public abstract void validate(Object value, ValidationHandler vh) throws Throwable;


    public void validateDefinition(ValidationReport vr){

    }

	public Object value(Object value) throws Throwable {
		return value;
	}

	/**
	 * Converts each element through value into a new list of the same size; a failing element
	 * aborts the whole conversion by throwing.
	 */
	public Collection collectionValue(Collection c) throws Throwable {
		Collection nc = new ArrayList(c.size());
		for (Object o : c) {
            nc.add(value(o));
        }
		return nc;
	}


	public void saveRestrictions(XmlWriter w) throws Throwable {
		// Do nothing
	}


	public static String restrictionPath(String base) {
		// Example: restrictionPath("constant") gives restriction[@base='constant'].
		return RESTRICTION + "[@base='" + base + "']";
	}


	public static String xpath(String base, String path) {
		return RESTRICTION + "[@base='" + base + "']" + "/" + path;
	}


	/**
	 * Collections are formatted element by element, skipping null elements and recursing into
	 * nested collections, and are joined as List.toString does, e.g. [a, b].
	 */
	public String formatForClient(Object o) {

		if (o == null) {
            return null;
        }
		if (o instanceof Collection) {
			Collection oc = (Collection) o;
			List<String> cs = new ArrayList<String>(oc.size());
			for (Object co : oc) {
				if (co != null) {
                    cs.add(formatForClient(co));
                }
			}
			return cs.toString();
		} else {
            return o.toString();
        }

	}


	public String formatForServer(Object o) {
        if (o == null) {
            return null;
        }
        return o.toString();
	}

    public String formatForQuery(Object o){
        return formatForServer(o);
    }


	public Object formatForHTML(Object o) {
		return formatForClient(o);
	}

	public boolean isTextType() {
		return false;
	}


	public boolean isNumericType() {
		return false;
	}


	public abstract List<Operator> operators();


	/**
	 * Returns the listener itself as the key for unsubscribe.
	 */
	public Object subscribe(DataTypeListener ls) {
		if (_listeners == null) {
            _listeners = new Vector<DataTypeListener>();
        }
		_listeners.add(ls);
		return ls;
	}


	public void unsubscribe(Object key) {
		if (_listeners == null) {
            return;
        }
		_listeners.remove(key);
	}



	protected void markModified() {

		if (_listeners == null) {
            return;
        }
		for (DataTypeListener l : _listeners) {
            l.modified(this);
        }
	}

	public Object initialValue() {
		return null;
	}

    public DataType relaxedForm(){
        return this;
    }

	/**
	 * Writes only the restrictions, so a subclass changes its saved form by overriding
	 * saveRestrictions.
	 */
	public void save(XmlWriter w) throws Throwable {
		saveRestrictions(w);
	}


}
