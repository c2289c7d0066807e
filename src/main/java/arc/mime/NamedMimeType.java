package arc.mime;

/**
 * A MIME type known by its name, e.g. "application/zip". Parameters after ';' are dropped and the
 * name is kept in lower case.
 */
public class NamedMimeType {

	private String _name;

	public NamedMimeType(String name) {
		int i = name.indexOf(';');
		_name = (i < 0 ? name : name.substring(0, i)).trim().toLowerCase();
	}

	public String name() {
		return _name;
	}

	@Override
	public String toString() {
		return _name;
	}
}
