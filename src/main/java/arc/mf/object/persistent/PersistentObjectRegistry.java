/*
 * Maps each persistent object type name to the factory that restores it. declare fills the shared
 * map, and create looks a type up and delegates to its factory.
 */
package arc.mf.object.persistent;

import arc.xml.XmlDoc;

import java.util.HashMap;
import java.util.Map;

public class PersistentObjectRegistry {

	/**
	 * Extends AssertionError, so callers of declare need not catch it when a type is declared
	 * twice.
	 */
	public static class ExExists extends AssertionError {
		public ExExists(String type) {
			super("The persistent object type '" + type
					+ "' already has a registered factory");
		}
	}

	public static class ExNotFound extends Throwable {
		public ExNotFound(String type) {
			super("The persistent object type '" + type + "' is not known");
		}
	}

	private static Map<String, PersistentObjectFactory> _fs = new HashMap<String, PersistentObjectFactory>();

	public static <T> void declare(String type, PersistentObjectFactory pof) {
		if (_fs.containsKey(type)) {
			throw new ExExists(type);
		}
		_fs.put(type, pof);
	}

	public static PersistentObject create(String type, XmlDoc.Element xe,
			Object ctx, PersistentErrorLog log) throws Throwable {
		PersistentObjectFactory pof = _fs.get(type);
		if (pof == null) {
			// When a log is given, an unknown type is reported and yields null, so restore returns
			// null instead of failing.
			if(log==null){
				throw new ExNotFound(type);
			}else {
				log.report("Encountered unknown object type (ignoring): "+type);
				return null;
			}
		}
		return pof.create(xe, ctx, log);
	}
}
