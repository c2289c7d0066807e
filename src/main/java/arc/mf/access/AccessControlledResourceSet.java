package arc.mf.access;

import java.util.List;

/**
 * Checks on several resources at once.
 */
public class AccessControlledResourceSet {

    /**
     * The first resource whose any-access token says no access, or null if there is none.
     */
    public static AccessControlledResource firstFailedResource(List<AccessControlledResource> resources) {
        for (AccessControlledResource r : resources) {
            AccessToken t = r.accessToken(null);
            if (t != null && !t.haveAccess()) {
                return r;
            }
        }
        return null;
    }

}
