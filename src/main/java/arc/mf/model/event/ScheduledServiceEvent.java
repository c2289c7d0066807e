/*
 * A scheduled event of type "service". Besides the common fields, it reads its service element
 * into a ScheduledService holding the name attribute and the whole element as arguments.
 */
package arc.mf.model.event;

import arc.xml.XmlDoc;

public class ScheduledServiceEvent extends ScheduledEvent {

	public static final String TYPE="service";
	
	public ScheduledServiceEvent(XmlDoc.Element xe) throws Throwable {
		super(xe);
		XmlDoc.Element se = xe.element("service");
		_svc = new ScheduledService(se.value("@name"), se);
	}	
	
	public ScheduledService service() {
		return _svc;
	}
	
	private ScheduledService _svc;
}
