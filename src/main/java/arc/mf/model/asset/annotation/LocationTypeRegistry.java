/*
 * Maps location type names to factories, registering "time-range" on the first call to create.
 * Further names can each be added once. Unlike Location.create, it matches names case-sensitively.
 */
package arc.mf.model.asset.annotation;

import arc.xml.XmlDoc;

import java.util.HashMap;
import java.util.Map;

public class LocationTypeRegistry {

    private static Map<String, LocationTypeFactory> _fs = new HashMap<String, LocationTypeFactory>();
    private static boolean _init = false;

    private static void initialize() {
        if (_init) {
            return;
        }
        _init = true;
        add("time-range", new LocationTypeFactory() {

            @Override
            public Location create(XmlDoc.Element ae) throws Throwable {
                return new TimeRange(ae);
            }
        });
    }

    public static void add(String type, LocationTypeFactory f) {
        if (_fs.containsKey(type)) {
            throw new AssertionError("Location registry (type) '" + type
                    + "' has already been declared");
        }
        _fs.put(type, f);
    }

    public static Location create(XmlDoc.Element le) throws Throwable {
        initialize();
        String ts = le.value("@type");
        // Without a type attribute, the element is read as a time range directly, without
        // consulting the map.
        if (ts == null) {
            return new TimeRange(le);
        }
        LocationTypeFactory f = _fs.get(ts);
        // A name with no registered factory gives null.
        if (f == null) {
            return null;
        } else {
            return f.create(le);
        }
    }

}
