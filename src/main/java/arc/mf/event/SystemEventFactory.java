/*
 * Builds a SystemEvent of the given type from its XML element; it is registered per type in
 * SystemEventRegistry.
 */
package arc.mf.event;

import arc.xml.XmlDoc.Element;

public interface SystemEventFactory {
    public SystemEvent instantiate(String type, Element xe) throws Throwable;
}
