package arc.mf.model.authentication;

import arc.mf.access.ActorType;

/**
 * An actor (user, role, domain) named as the authentication services name it: a name and a type
 * name.
 */
public class Actor extends arc.mf.access.Actor {

    private String _actorName;
    private String _actorType;

    public Actor(String name, String type) {
        super(ActorType.getByTypeName(type), name);
        _actorName = name;
        _actorType = type;
    }

    public String actorName() {
        return _actorName;
    }

    public String actorType() {
        return _actorType;
    }

}
