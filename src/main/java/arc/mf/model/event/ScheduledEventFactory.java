/*
 * Builds a ScheduledEvent from its XML element; one factory is registered per type in
 * ScheduledEventRegistry.
 */
package arc.mf.model.event;

import arc.xml.XmlDoc;

public interface ScheduledEventFactory {

	public ScheduledEvent create(XmlDoc.Element xe) throws Throwable;
	
}
