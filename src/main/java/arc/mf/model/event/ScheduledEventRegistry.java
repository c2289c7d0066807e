/*
 * Maps event type names to factories, with the service type registered lazily on first use.
 * create() reads the type attribute and returns UnknownEventType for unregistered types.
 */
package arc.mf.model.event;

import arc.xml.XmlDoc;

import java.util.HashMap;
import java.util.Map;

public class ScheduledEventRegistry {
	
	private static void init() {
		if (_init) {
			return;
		}
		// The flag is set before add is called, because add calls init again. If it were set
		// afterwards, that nested call would recurse without end.
		_init=true;
		add(ScheduledServiceEvent.TYPE, new ScheduledEventFactory() {
			@Override
			public ScheduledEvent create(XmlDoc.Element xe) throws Throwable {
				return new ScheduledServiceEvent(xe);
			}
		});
	}
	
	public static void add(String type, ScheduledEventFactory f) {
		init();
		// A duplicate type throws AssertionError. This includes "service", which init registers
		// before any caller's add.
		if (_fs.containsKey(type)) {
			throw new AssertionError("The event type '" + type + "' has already been registered");
		}
		_fs.put(type, f);
	}
	
	public static ScheduledEvent create(XmlDoc.Element xe) throws Throwable {
		init();
		String type = xe.value("@type");
		ScheduledEventFactory f = _fs.get(type);
		if (f==null) {
			return new UnknownEventType(xe);
		}
		return f.create(xe);
	}

	
	private static boolean _init = false;
	private static Map<String,ScheduledEventFactory> _fs = new HashMap<String,ScheduledEventFactory>();
}
