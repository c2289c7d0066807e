/*
 * Matches objects whose toString value equals the stored value exactly. A null object never
 * matches.
 */
package arc.gui.jfx.data.filter;

public class ValueFilter implements Filter {

	private String _value;

	public ValueFilter(String value) {
		_value = value;
	}

	public String value() {
		return _value;
	}

	@Override
	public boolean matches(Object o) {
		if (o == null) {
			return false;
		}
		String val = o.toString();
		if (val == null) {
			return false;
		}
		return val.equals(_value);
	}

}
