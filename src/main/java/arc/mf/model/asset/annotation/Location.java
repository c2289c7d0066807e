/*
 * Base for positions within an asset that annotations attach to; TIME_RANGE is the only kind,
 * stored as "time-range" on the server. The static create reads "@type" and matches it against
 * serverValue ignoring case. The matching Type then builds the subclass.
 */
package arc.mf.model.asset.annotation;

import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public abstract class Location implements Comparable<Location> {

    public enum Type {
        TIME_RANGE;

        public String serverValue() {
            switch (this) {
            case TIME_RANGE:
                return "time-range";
            default:
                return null;
            }
        }

        public Location create(XmlDoc.Element le) throws Throwable {
            switch (this) {
            case TIME_RANGE:
                return new TimeRange(le);
            default:
                return null;
            }

        }
    }

    private Type _type;

    protected Location(Type type) {
        _type = type;
    }

    public Type type() {
        return _type;
    }

    public static Location create(XmlDoc.Element le) throws Throwable {
        String ts = le.value("@type");
        Type type = null;
        if (ts != null) {
            for (Type tt : Type.values()) {
                if (tt.serverValue().equalsIgnoreCase(ts)) {
                    type = tt;
                    break;
                }
            }
        } else {
            // A missing type attribute is read as a time range.
            type = Type.TIME_RANGE;
        }
        // A type string that matches no kind gives null.
        if (type == null) {
            return null;
        }
        return type.create(le);
    }

    public abstract void save(XmlWriter w) throws Throwable;
}
