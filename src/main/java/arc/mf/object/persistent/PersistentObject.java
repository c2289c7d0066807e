/*
 * Contract for objects that save themselves as XML under a type name that is registered with a
 * factory.
 */
package arc.mf.object.persistent;

import arc.xml.XmlWriter;

public interface PersistentObject {

	String persistentObjectType();

	void save(XmlWriter w) throws Throwable;
}
