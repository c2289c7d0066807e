/*
 * Models a named actor of some ActorType together with a changeable list of permissions, each
 * scoped to a category. An actor is built from a type and name or from an XML element that
 * supplies only id, type and name, so permissions are filled in afterwards through add and remove.
 * Lookups scan the list and match category and permission by reference. Equality looks only at
 * type and at the name, ignoring case.
 */
package arc.mf.access;

import arc.mf.model.asset.access.AccessControlListCategory;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.List;

public class Actor {

    private long _id;
    private String _name;
    private ActorType _type;
    /**
     * Every constructor creates this list empty, so it is never null; permissions() returns this
     * same list, so changes a caller makes to it show up here.
     */
    private List<ActorPermission> _permissions;

    public Actor() {
        _permissions = new ArrayList<ActorPermission>();
    }

    public Actor(ActorType type, String name) {
        this();
        setType(type);
        setName(name);
    }

    public Actor(XmlDoc.Element xe) throws Throwable {
        this();
        // A missing id attribute leaves -1, and permissions are not read from the element.
        _id = xe.longValue("@id", -1);
        _type = ActorType.getByTypeName(xe.value("@type"));
        _name = xe.value("@name");
    }

    public long id() {
        return _id;
    }

    public Actor setId(long id) {
        _id = id;
        return this;
    }

    public String name() {
        return _name;
    }

    public Actor setName(String name) {
        _name = name;
        return this;
    }

    public ActorType type() {
        return _type;
    }

    public Actor setType(ActorType type) {
        _type = type;
        return this;
    }

    public boolean hasPermissions() {
        return !_permissions.isEmpty();
    }

    public List<ActorPermission> permissions() {
        return _permissions;
    }

    public int numberOfPermissions() {
        return _permissions.size();
    }

    public void add(ActorPermission p) {
        _permissions.add(p);
    }

    public boolean remove(ActorPermission p) {
        return _permissions.remove(p);
    }

    /**
     * Gathers the permission of each entry in this category, in list order; duplicates are kept,
     * and a category with no entries gives an empty list.
     */
    public List<Permission> permissionsByCategory(AccessControlListCategory category) {
        List<Permission> list = new ArrayList<Permission>();
        for (ActorPermission p : permissions()) {
            if (p.category() == category) {
                list.add(p.permission());
            }
        }
        return list;
    }

    public boolean hasPermission(ActorPermission p) {
        return hasPermission(p.category(), p.permission());
    }

    /**
     * Category and permission are compared with ==, so only the same instances match; the scan
     * stops at the first entry that matches.
     */
    public boolean hasPermission(AccessControlListCategory category, Permission permission) {
        for (ActorPermission p : _permissions) {
            if (p.category() == category) {
                if (p.permission() == permission) {
                    return true;
                }
            }
        }
        return false;
    }

    public String toString() {
        return "Actor [type()=" + type() + ", name()=" + name() + ", permissions()=" + permissions() + "]";
    }

    /**
     * Id and permissions are ignored, so actors of equal type whose names differ only in case,
     * such as "Admin" and "admin", are equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;

        if (!(object instanceof Actor)) {
            return false;
        }

        Actor a = (Actor) object;

        if ((a.type() == null ? this.type() == null : a.type().equals(this.type()))
                && (a.name() == null ? this.name() == null : a.name().equalsIgnoreCase(this.name()))) {
            return true;
        }

        return false;
    }
}
