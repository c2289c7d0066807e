/*
 * Rebuilds a persistent object from its saved XML element, a caller context and an error log.
 */
package arc.mf.object.persistent;

import arc.xml.XmlDoc;

public interface PersistentObjectFactory {

	PersistentObject create(XmlDoc.Element pe, Object ctx, PersistentErrorLog log)
			throws Throwable;
}
