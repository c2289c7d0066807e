/*
 * Checks, once an object has resolved, whether the user can reach a fixed list of resources and
 * holds the requested permissions on the resolved object, then reports PASS or FAIL to a
 * precondition listener. resolved first asks AccessControlledResourceSet for the first failed
 * listed resource, then walks the permissions, asking the resolved object for an access token for
 * each one and keeping the first one that is denied. If either check finds a failure, FAIL goes
 * out with a message naming both; otherwise PASS goes out with no message.
 */
package arc.gui.object.action;

import arc.gui.object.action.precondition.ActionPreconditionListener;
import arc.gui.object.action.precondition.ActionPreconditionOutcome;
import arc.mf.access.AccessControlledResource;
import arc.mf.access.AccessControlledResourceSet;
import arc.mf.access.AccessToken;
import arc.mf.access.Permission;
import arc.mf.object.ObjectResolveHandler;

import java.util.List;

public class AccessPreconditionResolveHandler<T extends AccessControlledResource> implements ObjectResolveHandler<T> {

    /**
     * Receives exactly one outcome per call to resolved.
     */
    private ActionPreconditionListener _l;
    /**
     * Optional; when null the resource check is skipped.
     */
    private List<AccessControlledResource> _resources;
    /**
     * Checked in list order, so the first denied permission in this order is the one reported;
     * when null the permission check is skipped.
     */
    private List<Permission> _permissions;

    /**
     * Without a resource list, only the permissions on the resolved object decide the outcome.
     */
    public AccessPreconditionResolveHandler(ActionPreconditionListener l, List<Permission> permissions) {
        this(l, null, permissions);
    }

    public AccessPreconditionResolveHandler(ActionPreconditionListener l, List<AccessControlledResource> resources, List<Permission> permissions) {
        _l = l;
        _resources = resources;
        _permissions = permissions;
    }

    @Override
    public void resolved(T r) throws Throwable {
        AccessControlledResource fr = firstFailedResource();
        Permission fp = firstFailedAccess(r);
        // With r null no permission is checked, so only a listed resource can cause FAIL.
        boolean ok = fr == null && fp == null;
        if (!ok) {
            // The message is built only from the failures actually found.
            _l.executed(ActionPreconditionOutcome.FAIL, accessDiagnostic(r, fr, fp));
        } else {
            _l.executed(ActionPreconditionOutcome.PASS, null);
        }
    }

    private AccessControlledResource firstFailedResource() {
        if (_resources == null) {
            return null;
        }
        return AccessControlledResourceSet.firstFailedResource(_resources);
    }

    /**
     * A null token counts as no objection, so a permission the object gives no token for never
     * causes FAIL. Example: permissions [read, modify], where read's token allows and modify's
     * denies, returns modify.
     */
    private Permission firstFailedAccess(T r) {
        if (_permissions == null) {
            return null;
        }
        if (r == null) {
            return null;
        }
        for (Permission p : _permissions) {
            AccessToken t = r.accessToken(p);
            if (t != null) {
                if (!t.haveAccess()) {
                    return p;
                }
            }
        }
        return null;
    }

    /**
     * Example: resource "A" failed, and permission "modify" was denied on object "B", gives "No
     * access to A and no permission to modify B". With only the permission failure it gives "No
     * permission to modify B". r is read only when fp is set, and fp can only be set when r was
     * non-null.
     */
    private String accessDiagnostic(T r, AccessControlledResource fr, Permission fp) {
        String msg = "No ";
        if (fr != null) {
            msg += ("access to " + fr.resourceName());
        }
        if (fp != null) {
            if (fr != null) {
                msg += " and no ";
            }
            msg += ("permission to " + fp.name() + " " + r.resourceName());
        }
        return msg;
    }
}
