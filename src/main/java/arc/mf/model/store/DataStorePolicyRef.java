/*
 * Holds a data store policy name with an optional type; the single-argument constructor leaves the
 * type null.
 */
package arc.mf.model.store;

public class DataStorePolicyRef {

    private String _name;
    private String _type;

    public DataStorePolicyRef(String name) {

        _name = name;
        _type = null;
    }

    public DataStorePolicyRef(String name, String type) {

        _name = name;
        _type = type;
    }

    public String name() {

        return _name;
    }

    public String type() {

        return _type;
    }

}
