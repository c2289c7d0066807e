/*
 * Saves a persistent object as an XML element tagged with its type, and restores it by handing
 * that type to PersistentObjectRegistry, whose factory rebuilds the object. The restore overloads
 * differ only in the context and error log they pass on.
 */
package arc.mf.object.persistent;

import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class Persist {

	/**
	 * Used by the two shorter restore overloads; while it is null, an unknown type throws instead
	 * of being logged.
	 */
	private static PersistentErrorLog _defaultLog = null;

	public static void setDefaultErrorLog(PersistentErrorLog log) {
		_defaultLog = log;
	}

	public static void save(String name, PersistentObject po, XmlWriter w)
			throws Throwable {
		if (po == null) {
			return;
		}
		// The type attribute written here is what restore reads back to pick the factory.
		w.push(name, new String[] { "type", po.persistentObjectType() });
		po.save(w);
		w.pop();
	}

	public static <T extends PersistentObject> T restore(String name,
			XmlDoc.Element xe) throws Throwable {
		XmlDoc.Element pe = xe.element(name);
		if (pe == null) {
			return null;
		}
		String type = pe.value("@type");
		@SuppressWarnings("unchecked")
		T r = (T) PersistentObjectRegistry.create(type, pe, null, _defaultLog);
		return r;
	}

	public static <T extends PersistentObject> T restore(String name,
			XmlDoc.Element xe, Object ctx) throws Throwable {
		XmlDoc.Element pe = xe.element(name);
		if (pe == null) {
			return null;
		}
		String type = pe.value("@type");
		@SuppressWarnings("unchecked")
		T r = (T) PersistentObjectRegistry
				.create(type, pe, ctx, _defaultLog);
		return r;
	}

	public static <T extends PersistentObject> T restore(String name,
			XmlDoc.Element xe, Object ctx, PersistentErrorLog log)
			throws Throwable {
		XmlDoc.Element pe = xe.element(name);
		if (pe == null) {
			return null;
		}
		String type = pe.value("@type");
		@SuppressWarnings("unchecked")
		T r = (T) PersistentObjectRegistry.create(type, pe, ctx, log);
		return r;
	}
}
