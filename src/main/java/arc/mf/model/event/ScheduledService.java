/*
 * Pairs a scheduled service's name with the XML element that holds its arguments, as built by
 * ScheduledServiceEvent.
 */
package arc.mf.model.event;

import arc.xml.XmlDoc;

public class ScheduledService {
	
	public ScheduledService(String name, XmlDoc.Element args) {
		_name = name;
		_args = args;
	}
	
	public String name() {
		return _name;
	}
	
	public  XmlDoc.Element args() {
		return _args;
	}
	
	private String _name;
	private XmlDoc.Element _args;
}
