/*
 * Pairs an ACL category with a permission as a value usable as a map key or set member. Equality
 * and hash both cover the two fields, and toString joins them with a colon, giving the category,
 * then ":", then the permission.
 */
package arc.mf.access;

import arc.mf.model.asset.access.AccessControlListCategory;

import java.util.Objects;

/**
 * One ACL entry of an actor: a permission within a category (namespace, asset, content).
 */
public class ActorPermission {

    private AccessControlListCategory _category;
    private Permission _permission;

    public ActorPermission(AccessControlListCategory category, Permission permission) {
        _category = category;
        _permission = permission;
    }

    public AccessControlListCategory category() {
        return _category;
    }

    public Permission permission() {
        return _permission;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ActorPermission)) {
            return false;
        }
        ActorPermission p = (ActorPermission) o;
        // The category is compared by identity and the permission by equals, so a null permission
        // matches only another null.
        return _category == p._category && Objects.equals(_permission, p._permission);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_category, _permission);
    }

    @Override
    public String toString() {
        return _category + ":" + _permission;
    }

}
