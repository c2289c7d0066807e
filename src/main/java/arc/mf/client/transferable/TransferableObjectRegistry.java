/*
 * Maps transferable type names to the factories that TransferableState.object() looks up.
 */
package arc.mf.client.transferable;

import java.util.HashMap;
import java.util.Map;

/**
 * The factory of each transferable object type.
 */
public class TransferableObjectRegistry {

	private static Map<String, TransferableObjectFactory> _fs = new HashMap<String, TransferableObjectFactory>();

	public static synchronized void declare(String type, TransferableObjectFactory f) {
		// Declaring the same type again replaces its earlier factory.
		_fs.put(type, f);
	}

	public static synchronized TransferableObjectFactory factory(String type) {
		return _fs.get(type);
	}

}
