/*
 * Matches objects whose toString value starts with the stored prefix. A null object never matches.
 */
package arc.gui.jfx.data.filter;

public class PrefixFilter implements Filter {

	private String _prefix;

	public PrefixFilter(String prefix) {
		_prefix = prefix;
	}

	public String prefix() {
		return _prefix;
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
		return val.startsWith(_prefix);
	}

}
