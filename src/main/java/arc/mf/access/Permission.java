package arc.mf.access;

import java.util.HashMap;
import java.util.Map;

/**
 * A named permission (e.g. ACCESS, MODIFY). Names compare ignoring case. Every permission created
 * is registered, so byName returns the same instance for the same name.
 */
public class Permission {

    private static final Map<String, Permission> _byName = new HashMap<String, Permission>();

    public static final Permission ACCESS = new Permission("ACCESS");
    public static final Permission MODIFY = new Permission("MODIFY");
    public static final Permission DESTROY = new Permission("DESTROY");
    public static final Permission ADMINISTER = new Permission("ADMINISTER");
    public static final Permission CREATE = new Permission("CREATE");
    public static final Permission PUBLISH = new Permission("PUBLISH");

    private String _name;

    public Permission(String name) {
        _name = name;
        synchronized (_byName) {
            _byName.putIfAbsent(name.toUpperCase(), this);
        }
    }

    public String name() {
        return _name;
    }

    /**
     * The registered permission of that name (ignoring case); an unknown name registers a new one.
     * Null gives null.
     */
    public static Permission byName(String name) {
        if (name == null) {
            return null;
        }
        synchronized (_byName) {
            Permission p = _byName.get(name.toUpperCase());
            return p != null ? p : new Permission(name.toUpperCase());
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Permission && ((Permission) o)._name.equalsIgnoreCase(_name);
    }

    @Override
    public int hashCode() {
        return _name.toUpperCase().hashCode();
    }

    @Override
    public String toString() {
        return _name;
    }

}
