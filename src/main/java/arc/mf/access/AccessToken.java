package arc.mf.access;

import java.util.Objects;

/**
 * Whether the current user has a permission on a resource (type and name). A token with a null
 * permission stands for any access ("*") and answers for every permission. Until the server's
 * answer is set (loaded), a token has no access.
 */
public class AccessToken {

    /**
     * Resource type and name: the key tokens are matched by.
     */
    public static class Key {

        private String _type;
        private String _name;

        public Key(String type, String name) {
            _type = type;
            _name = name;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Key)) {
                return false;
            }
            Key k = (Key) o;
            return Objects.equals(_type, k._type) && Objects.equals(_name, k._name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(_type, _name);
        }
    }

    private String _type;
    private String _name;
    private Permission _permission;
    private boolean _loaded;
    private boolean _have;

    public AccessToken(String type, String name, Permission permission) {
        _type = type;
        _name = name;
        _permission = permission;
        _loaded = false;
        _have = false;
    }

    public String type() {
        return _type;
    }

    public String name() {
        return _name;
    }

    public Permission permission() {
        return _permission;
    }

    public Key key() {
        return new Key(_type, _name);
    }

    public boolean loaded() {
        return _loaded;
    }

    public boolean haveAccess() {
        return _have;
    }

    public void setHaveAccess(boolean have) {
        _have = have;
        _loaded = true;
    }

    /**
     * The token answering for permission p: this one if it is for any access or for p, otherwise
     * null.
     */
    public AccessToken accessToken(Permission p) {
        if (_permission == null || _permission.equals(p)) {
            return this;
        }
        return null;
    }

    public boolean have(Permission p) {
        AccessToken t = accessToken(p);
        return t != null && t.haveAccess();
    }

}
