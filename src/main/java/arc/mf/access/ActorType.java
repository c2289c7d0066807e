package arc.mf.access;

/**
 * Kinds of actor, with the type names the server uses.
 */
public enum ActorType {

    USER("user"), ROLE("role"), DOMAIN("domain");

    private String _type;

    private ActorType(String type) {
        _type = type;
    }

    public String type() {
        return _type;
    }

    /**
     * The actor type of that server name, or null if unknown.
     */
    public static ActorType getByTypeName(String type) {
        for (ActorType t : values()) {
            if (t._type.equals(type)) {
                return t;
            }
        }
        return null;
    }

}
