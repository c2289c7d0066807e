/*
 * Registers with the system event registry a factory that turns "server.broadcast" event XML into
 * BroadcastEvent objects; initialize must run before such events arrive for them to be mapped.
 */
package arc.mf.model.server.events;

import arc.mf.event.SystemEvent;
import arc.mf.event.SystemEventFactory;
import arc.mf.event.SystemEventRegistry;
import arc.mf.model.authentication.UserRef;
import arc.xml.XmlDoc;

import java.util.Collection;
import java.util.Date;

public class ServerEvents {

	public static void initialize() {

		SystemEventRegistry.add(BroadcastEvent.SYSTEM_EVENT_NAME,
				new SystemEventFactory() {
					@Override
					public SystemEvent instantiate(String type, XmlDoc.Element ee) throws Throwable {
						String priority = ee.value("priority");
						String title = ee.value("title");
						Collection<String> msgs = ee.values("message");
						Date when = ee.dateValue("when");
						UserRef user = new UserRef(ee.element("by"));
						// Upper-casing maps text such as "warning" to WARNING; an unknown or
						// missing priority makes valueOf or toUpperCase throw, so instantiate
						// fails.
						BroadcastEvent.Priority p = BroadcastEvent.Priority.valueOf(priority.toUpperCase());
						return new BroadcastEvent(p,title, msgs,when, user);
					}
				});

	}

}
