/*
 * Builds one access token per asset permission from the boolean children of an asset's access
 * element, and looks them up for Asset's permission checks.
 */
package arc.mf.model.asset;

import arc.mf.access.AccessToken;
import arc.mf.access.LocalAccessToken;
import arc.mf.access.Permission;
import arc.xml.XmlDoc.Element;

import java.util.HashMap;
import java.util.Map;

public class AssetAccess {

    private String _path;
    private Map<Permission, AccessToken> _access;

    protected AssetAccess(String path, Element xe) throws Throwable {

        _path = path;

        // Five tokens are made, so only these permissions can be looked up later.
        _access = new HashMap<Permission, AccessToken>();
        set(Asset.ACCESS, xe.booleanValue("access"));
        set(Asset.MODIFY, xe.booleanValue("modify"));
        set(Asset.DESTROY, xe.booleanValue("destroy"));
        set(Asset.ACCESS_CONTENT, xe.booleanValue("access-content"));
        set(Asset.MODIFY_CONTENT, xe.booleanValue("modify-content"));
    }

    /**
     * Calling again for the same permission replaces its token.
     */
    public void set(Permission p, boolean enabled) {

        _access.put(p, new LocalAccessToken(Asset.RESOURCE_TYPE, _path, p, enabled));
    }

    public AccessToken accessToken(Permission p) {

        // Null gives null; an unset permission throws AssertionError instead of returning null.
        if (p == null) {
            return null;
        }
        AccessToken t = _access.get(p);
        if (t == null) {
            throw new AssertionError("Invalid permssion type for asset: " + p);
        }
        return t;
    }
}
