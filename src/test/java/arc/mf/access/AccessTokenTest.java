/*
 * Checks AccessPreconditionResolveHandler's verdict on an object against a service and a
 * permission, and LocalAccessToken's answers for each permission. The handler reports each verdict
 * through a callback that the test records as "OUTCOME: message". The server's answer for the
 * service is set by hand on the token from svc.accessToken(null).
 */
package arc.mf.access;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.gui.object.action.AccessPreconditionResolveHandler;
import arc.mf.model.authorization.AccessControlledResourceCache;
import arc.mf.model.service.ServiceRef;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AccessTokenTest {

    /** An object whose DESTROY permission is known locally, as for a described asset. */
    static class Res implements AccessControlledResource {

        /**
         * A single DESTROY token; accessToken and have both delegate to it.
         */
        AccessToken destroy;

        Res(boolean canDestroy) {
            // canDestroy becomes the token's answer for DESTROY alone.
            destroy = new LocalAccessToken("asset", "1", Permission.DESTROY, canDestroy);
        }

        public AccessToken accessToken(Permission p) {
            return destroy.accessToken(p);
        }

        public boolean have(Permission p) {
            return destroy.have(p);
        }

        public String resourceName() {
            return "asset 1";
        }
    }

    @Test
    void destroyNeedsTheServiceAndThePermission() throws Throwable {
        ServiceRef svc = new ServiceRef("asset.destroy");
        List<String> out = new ArrayList<>();
        AccessPreconditionResolveHandler<Res> h = new AccessPreconditionResolveHandler<>(
                (o, m) -> out.add(o + ": " + m), List.of(svc), List.of(Permission.DESTROY));

        // Not yet answered by the server: no access.
        assertFalse(AccessControlledResourceCache.haveAccess(svc));
        // Resolved before the service is allowed: the first expected entry is the service failure,
        // so the service is checked before the object's permission.
        h.resolved(new Res(true));
        // The cache sets the answer on the token it declared, which the service ref then reads.
        svc.accessToken(null).setHaveAccess(true);
        // Once access is set, the service ref reports access, can execute, and reports having
        // MODIFY too.
        assertTrue(AccessControlledResourceCache.haveAccess(svc) && svc.canExecute() && svc.have(Permission.MODIFY));
        // With the service allowed, false for DESTROY gives the permission failure, and true then
        // gives PASS with a null message.
        h.resolved(new Res(false));
        h.resolved(new Res(true));
        assertEquals(List.of("FAIL: No access to service asset.destroy", "FAIL: No permission to DESTROY asset 1",
                "PASS: null"), out);
    }

    @Test
    void tokensAnswerOnlyForTheirPermission() {
        AccessToken t = new LocalAccessToken("namespace", "/a", Permission.ADMINISTER, true);
        assertTrue(t.have(Permission.ADMINISTER));
        // A token made for ADMINISTER answers false for any other permission, here ACCESS.
        assertFalse(t.have(Permission.ACCESS));
    }
}
