/*
 * Maps the type attribute of an event element to the factory that builds its SystemEvent; the
 * channel calls instantiate for each polled event element.
 */
package arc.mf.event;

import arc.xml.XmlDoc.Element;

import java.util.HashMap;
import java.util.Map;

public class SystemEventRegistry {

    private static Map<String, SystemEventFactory> _factories = new HashMap<String, SystemEventFactory>();

    public static SystemEvent instantiate(Element ee) throws Throwable {

        String type = ee.value("@type");
        SystemEventFactory factory = _factories.get(type);
        if (factory == null) {
            // Unknown types yield null, which the channel drops.
            return null;
        }
        return factory.instantiate(type, ee);
    }

    public static void add(String type, SystemEventFactory factory) {

        // A type may have only one factory; to replace one, remove it first.
        if (_factories.containsKey(type)) {
            throw new AssertionError("A factory has already been registered for event type: " + type);
        }
        _factories.put(type, factory);
    }

    public static boolean contains(String type) {
        return _factories.containsKey(type);
    }

    public static void remove(String type) {
        _factories.remove(type);
    }

    public static synchronized void clear() {
        _factories.clear();
    }
}
