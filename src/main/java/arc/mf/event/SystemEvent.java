package arc.mf.event;

/**
 * An event from the server's event channel: a type and the object (e.g. a namespace path) it
 * concerns. The channel gives every event of one poll the same id.
 */
public class SystemEvent {

    private String _type;
    private String _object;
    private long _id;

    public SystemEvent(String type, String object) {
        _type = type;
        _object = object;
        _id = -1;
    }

    public String type() {
        return _type;
    }

    public String object() {
        return _object;
    }

    public long id() {
        return _id;
    }

    public void setId(long id) {
        _id = id;
    }

    /**
     * The types must be equal; a filter naming an object also needs an equal object.
     */
    public boolean matches(Filter f) {
        if (!_type.equals(f.type())) {
            return false;
        }
        return f.object() == null || f.object().equals(_object);
    }

}
