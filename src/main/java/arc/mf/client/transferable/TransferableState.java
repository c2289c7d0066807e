package arc.mf.client.transferable;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The state of a transferable object as a type and numbered string slots. toString() gives the
 * text carried by a drag, which new TransferableState(text, true) reads back.
 */
public class TransferableState {

	/**
	 * The type of a state whose slots hold the states of several objects.
	 */
	private static final String COLLECTION = "collection";

	private String _type;
	private List<String> _slots = new ArrayList<String>();

	public TransferableState(String type) {
		_type = type;
	}

	/**
	 * Decodes the text made by toString() when decode is set; otherwise the text is the type.
	 */
	public TransferableState(String s, boolean decode) {
		if (!decode) {
			_type = s;
			return;
		}
		String[] parts = s.split("&", -1);
		_type = URLDecoder.decode(parts[0], StandardCharsets.UTF_8);
		for (int i = 1; i < parts.length; i++) {
			_slots.add(parts[i].isEmpty() ? null : URLDecoder.decode(parts[i], StandardCharsets.UTF_8));
		}
	}

	/**
	 * The state of a list of objects; an object that is not transferable has an empty slot.
	 */
	public static TransferableState stateForCollection(List<?> os) throws Throwable {
		TransferableState ts = new TransferableState(COLLECTION);
		for (int i = 0; i < os.size(); i++) {
			Object o = os.get(i);
			ts.set(i, o instanceof TransferableObject ? ((TransferableObject) o).transferableState().toString() : null);
		}
		return ts;
	}

	public void set(int idx, String v) {
		while (_slots.size() <= idx) {
			_slots.add(null);
		}
		_slots.set(idx, v);
	}

	public void set(int idx, long v) {
		set(idx, String.valueOf(v));
	}

	public String stringValue(int idx) {
		return idx < _slots.size() ? _slots.get(idx) : null;
	}

	public int intValue(int idx) {
		return Integer.parseInt(stringValue(idx));
	}

	public long longValue(int idx) {
		return Long.parseLong(stringValue(idx));
	}

	/**
	 * Rebuilds the object with the factory declared for the type: null when there is none. A
	 * collection gives the list of its objects.
	 */
	public Object object() throws Throwable {
		if (COLLECTION.equals(_type)) {
			List<Object> os = new ArrayList<Object>(_slots.size());
			for (String s : _slots) {
				os.add(s == null ? null : new TransferableState(s, true).object());
			}
			return os;
		}
		TransferableObjectFactory f = TransferableObjectRegistry.factory(_type);
		return f == null ? null : f.create(this);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(URLEncoder.encode(_type, StandardCharsets.UTF_8));
		for (String s : _slots) {
			sb.append('&');
			if (s != null) {
				sb.append(URLEncoder.encode(s, StandardCharsets.UTF_8));
			}
		}
		return sb.toString();
	}

}
