/*
 * Registers, when initialize is called, two factories: one builds NamespaceEvent objects from
 * "namespace" system event elements, and the other builds ScheduledNamespaceServiceEvent objects
 * for the scheduled type asset.namespace.service.
 */
package arc.mf.model.asset.namespace.events;

import arc.mf.client.util.Fuzzy;
import arc.mf.event.SystemEvent;
import arc.mf.event.SystemEventFactory;
import arc.mf.event.SystemEventRegistry;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.event.ScheduledEvent;
import arc.mf.model.event.ScheduledEventFactory;
import arc.mf.model.event.ScheduledEventRegistry;
import arc.xml.XmlDoc;

public class NamespaceEvents {

    public static void initialize() {

        /*
         * Register asset namespace events
         */
        SystemEventRegistry.add(NamespaceEvent.SYSTEM_EVENT_NAME, new SystemEventFactory() {

            @Override
            public SystemEvent instantiate(String type, XmlDoc.Element ee) throws Throwable {
                String object = ee.value("object");
                boolean leaf = ee.booleanValue("object/@leaf", false);
                boolean acl = ee.booleanValue("object/@acl", false);
                String child = ee.value("child");
                // The action text is upper-cased before valueOf, so "create" maps to CREATE; a
                // missing action element or an unknown word makes this throw.
                NamespaceEvent.Action action = NamespaceEvent.Action.valueOf(ee.value("action").toUpperCase());
                // Leaf and acl flags default to false, so absent attributes become Fuzzy.NO; a
                // missing child element gives a null child reference.
                return new NamespaceEvent(ee, new NamespaceRef(object, leaf ? Fuzzy.YES : Fuzzy.NO, acl ? Fuzzy.YES
                        : Fuzzy.NO), child == null ? null : new NamespaceRef(child), action);
            }

        });

        ScheduledEventRegistry.add(ScheduledNamespaceServiceEvent.EVENT_TYPE, new ScheduledEventFactory() {

            @Override
            public ScheduledEvent create(XmlDoc.Element xe) throws Throwable {
                return new ScheduledNamespaceServiceEvent(xe);
            }

        });

    }

}
