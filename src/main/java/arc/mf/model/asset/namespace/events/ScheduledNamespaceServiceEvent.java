/*
 * Marks scheduled service events of type asset.namespace.service; all parsing of the element is
 * left to ScheduledServiceEvent.
 */
package arc.mf.model.asset.namespace.events;

import arc.mf.model.event.ScheduledServiceEvent;
import arc.xml.XmlDoc;

public class ScheduledNamespaceServiceEvent extends ScheduledServiceEvent {

    public static final String EVENT_TYPE = "asset.namespace.service";

    public ScheduledNamespaceServiceEvent(XmlDoc.Element xe) throws Throwable {
        super(xe);
    }

}
