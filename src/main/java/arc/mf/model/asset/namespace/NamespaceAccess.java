/*
 * Maps each permission a namespace supports to a local access token for its path, built from the
 * boolean flags of an "access" element. Lookups return null for a null permission and throw for an
 * unregistered one.
 */
package arc.mf.model.asset.namespace;

import arc.mf.access.AccessToken;
import arc.mf.access.LocalAccessToken;
import arc.mf.access.Permission;
import arc.xml.XmlDoc;

import java.util.HashMap;
import java.util.Map;

public class NamespaceAccess {

    private String _path;
    private Map<Permission, AccessToken> _access;

    protected NamespaceAccess(String path, XmlDoc.Element xe) throws Throwable {
        _path = path;
        // Eleven permissions are registered here, each enabled or disabled by its matching child
        // element.
        _access = new HashMap<Permission, AccessToken>();
        set(Permission.ADMINISTER, xe.booleanValue("administer"));
        set(Namespace.RENAME, xe.booleanValue("rename"));
        set(Permission.CREATE, xe.booleanValue("create"));
        set(Permission.ACCESS, xe.booleanValue("access"));
        set(Permission.DESTROY, xe.booleanValue("destroy"));
        set(Namespace.CREATE_ASSETS,
                xe.booleanValue("create-assets"));
        set(Namespace.ACCESS_ASSETS,
                xe.booleanValue("access-assets"));
        set(Namespace.MODIFY_ASSETS,
                xe.booleanValue("modify-assets"));
        set(Namespace.DESTROY_ASSETS,
                xe.booleanValue("destroy-assets"));
        set(Namespace.ACCESS_ASSET_CONTENT,
                xe.booleanValue("access-asset-content"));
        set(Namespace.MODIFY_ASSET_CONTENT,
                xe.booleanValue("modify-asset-content"));
    }

    /**
     * Replaces any earlier token for the same permission.
     */
    public void set(Permission permission, boolean enabled) {
        _access.put(permission, new LocalAccessToken(Namespace.RESOURCE_TYPE,
                _path, permission, enabled));
    }

    public AccessToken accessToken(Permission permission) {
        if (permission == null) {
            return null;
        }
        AccessToken token = _access.get(permission);
        if (token == null) {
            // Thrown explicitly, so it fires even when assertions are disabled.
            throw new AssertionError(
                    "Invalid permssion type for namespace: " + permission);
        }
        return token;
    }

}
