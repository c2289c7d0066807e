/*
 * Holds an asset's access control entries as a list of actors, each carrying the permissions
 * granted to it. The list is built from server "acl" elements or edited through add and remove.
 * For each entry, the actor's name, id and type and its access sub-elements become an Actor with
 * ActorPermissions. The list stays null until the first actor is stored, so actors() returns null
 * rather than an empty list for an empty ACL.
 */
package arc.mf.model.asset.access;

import arc.mf.access.Actor;
import arc.mf.access.ActorPermission;
import arc.mf.access.ActorType;
import arc.mf.access.Permission;
import arc.mf.model.asset.Asset;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccessControlList {

    /**
     * Created lazily; null means no actors.
     */
    private List<Actor> _actors;

    public AccessControlList() throws Throwable {
        _actors = null;
    }

    public AccessControlList(List<XmlDoc.Element> acls) throws Throwable {
        _actors = null;
        if (acls != null) {
            for (XmlDoc.Element x : acls) {
                // Elements with any other name are skipped, and the match ignores case.
                if (x.name().equalsIgnoreCase("acl")) {
                    String name = x.stringValue("actor");
                    long id = x.longValue("actor/@id");
                    String type = x.stringValue("actor/@type");
                    Actor actor = new Actor(ActorType.getByTypeName(type),
                            name).setId(id);
                    XmlDoc.Element access = x.element("access");
                    // Each access child's element name picks the category, and its text picks the
                    // permission by name.
                    if (access.hasSubElements()) {
                        for (XmlDoc.Element element : access.elements()) {
                            AccessControlListCategory category = AccessControlListCategory
                                    .category(element.name());
                            Permission permission = Asset
                                    .permissionByName(element.value());
                            actor.add(new ActorPermission(category, permission));
                        }
                    }
                    // Actors that end up with no permissions are not stored.
                    if (actor.hasPermissions()) {
                        if (_actors == null) {
                            _actors = new ArrayList<Actor>();
                        }
                        _actors.add(actor);
                    }
                }
            }
        }
    }

    public List<Actor> actors() {
        return _actors;
    }

    public AccessControlList add(Actor actor) {
        // Removing equal actors first turns this into a replace: an actor already present is
        // dropped and the new one goes at the end.
        remove(actor);
        if (_actors == null) {
            _actors = new ArrayList<Actor>();
        }
        _actors.add(actor);
        return this;
    }

    public AccessControlList add(List<Actor> actors) {
        if (_actors == null) {
            _actors = new ArrayList<Actor>();
        }
        // Appends the list as given, without the removal step of add(Actor).
        _actors.addAll(actors);
        return this;
    }

    public boolean hasActor(Actor target) {
        if (_actors == null) {
            return false;
        }
        for (Actor actor : _actors) {
            if (target.equals(actor)) {
                return true;
            }
        }
        return false;
    }

    public void remove(Actor target) {
        if (_actors == null) {
            return;
        }
        Iterator<Actor> it = _actors.iterator();
        while (it.hasNext()) {
            Actor actor = it.next();
            // Equality is decided by target.equals, and every matching entry is removed, not just
            // the first.
            if (target.equals(actor)) {
                it.remove();
            }
        }
    }

    public Actor getActor(ActorType type, String name) {
        if (_actors == null) {
            return null;
        }
        for (Actor actor : _actors) {
            // The type is compared by identity and the name ignoring case; the first match in list
            // order wins.
            if (actor.type() == type
                    && actor.name().equalsIgnoreCase(name)) {
                return actor;
            }
        }
        return null;
    }
}
