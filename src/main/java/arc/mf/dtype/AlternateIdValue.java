package arc.mf.dtype;

/**
 * An alternate identifier of an object: its type and value.
 */
public class AlternateIdValue {

    private String _type;
    private String _id;

    public AlternateIdValue(String type, String id) {
        _type = type;
        _id = id;
    }

    public String type() {
        return _type;
    }

    public String id() {
        return _id;
    }

}
