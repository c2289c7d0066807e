/*
 * Removes a list of roles from one actor, mirroring GrantRole. The request carries the actor's
 * name and type, then one role element per reference, each with type "role". Success always yields
 * true without reading the reply, and the type name and id come from the actor.
 */
package arc.mf.model.authorization.messages;

import arc.mf.model.authentication.Actor;
import arc.mf.model.authorization.AuthorizationServices;
import arc.mf.model.authorization.Role;
import arc.mf.model.authorization.RoleRef;
import arc.mf.object.ObjectMessage;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.List;

public class RevokeRole extends ObjectMessage<Boolean> {

    private Actor _actor;
    private List<RoleRef> _roleRefs;

    public RevokeRole(Actor actor, List<RoleRef> roleRefs) {

        _roleRefs = roleRefs;
        _actor = actor;
    }


    @Override
    protected void messageServiceArgs(XmlWriter w) throws Throwable {

        String[] roleType = { "type", Role.RESOURCE_TYPE };
        w.add("name", _actor.actorName());
        w.add("type", _actor.actorType());
        // Only the role name is sent from each reference; its scope and description are not.
        for (RoleRef roleRef : _roleRefs) {
            w.add("role", roleType, roleRef.name());
        }
    }


    @Override
    protected String messageServiceName() {

        return AuthorizationServices.ACTOR_REVOKE.name();
    }


    @Override
    protected Boolean instantiate(XmlDoc.Element xe) throws Throwable {

        return true;
    }


    @Override
    protected String objectTypeName() {

        return _actor.actorType();
    }


    @Override
    protected String idToString() {

        return _actor.actorName();
    }
}
