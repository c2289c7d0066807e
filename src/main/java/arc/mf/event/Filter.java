/*
 * Describes one event selection made of an event type, an optional object and an optional dynamic
 * descend flag. The channel turns each filter into a select element of its poll request and uses
 * it again to decide which subscribers get an event.
 */
package arc.mf.event;

import arc.mf.client.util.DynamicBoolean;

public class Filter {

    private String _type;
    private String _object;
    private DynamicBoolean _descend;

    public Filter(String type) {
        this(type, null);
    }

    public Filter(String type, String object) {
        this(type, object, null);
    }

    public Filter(String type, String object, DynamicBoolean descend) {
        _type = type;
        _object = object;
        _descend = descend;
    }

    public String type() {
        return _type;
    }

    public String object() {
        return _object;
    }

    /**
     * A missing flag counts as false; otherwise the flag is read on every call, so the result can
     * change after construction.
     */
    public boolean descend() {
        if (_descend == null) {
            return false;
        }
        return _descend.isTrue();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Filter) {
            return equals((Filter) o);
        }
        return false;
    }

    public boolean equals(Filter other) {
        if (!type().equals(other.type())) {
            return false;
        }
        if (descend() != other.descend()) {
            return false;
        }
        // A filter without an object equals any filter with the same type and descend value,
        // whatever that filter's object is.
        if (object() == null) {
            return true;
        }
        if (!object().equals(other.object())) {
            return false;
        }
        return true;
    }
}
