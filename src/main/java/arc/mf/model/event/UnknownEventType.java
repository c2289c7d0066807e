/*
 * Fallback event for unregistered types, keeping only the common fields parsed by ScheduledEvent.
 */
package arc.mf.model.event;

import arc.xml.XmlDoc;

public class UnknownEventType extends ScheduledEvent {
	
	public UnknownEventType(XmlDoc.Element xe) throws Throwable {
		super(xe);
	}

}
