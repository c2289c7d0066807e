package arc.mf.model.asset.namespace;

import arc.mf.client.ServerRoute;
import arc.mf.client.util.Fuzzy;
import arc.mf.model.asset.model.AssetModelRef;
import arc.xml.XmlDoc;

import java.util.Collection;

/**
 * A lightweight mobile reference class for namespaces. This class is used for the
 * namespace tree where we need to persist a list of app-setting names with the
 * namespace object. It may also contain an optional DOM AssetModel reference.
 *
 *
 */
public class NamespaceTreeRef extends NamespaceRef {

    /**
     * Reference to Root namespace
     */
    public static final NamespaceTreeRef ROOT = new NamespaceTreeRef("/");

    /**
     * List of names of application settings belonging to this namespace
     */
    private Collection<String> _appSettings;

    /**
     * Constructor
     *
     * @param ns a lightweight namespace reference
     */
    public NamespaceTreeRef(NamespaceRef ns) {

        // Keeps the id of ns but no app settings; appSettings() then falls back to the resolved
        // namespace.
        this(ns, null, ns.id());
    }

    /**
     * Constructor
     *
     * @param path the namespaces path
     */
    public NamespaceTreeRef(String path) {

        super(path);
    }

    /**
     * Constructor
     *
     * @param ns          a lightweight namespace reference
     * @param appSettings a list of application settings
     * @param id          a local unique ID for this namespace
     */
    public NamespaceTreeRef(NamespaceRef ns, Collection<String> appSettings, long id) {

        // Visibility and event flags default to false, and there is no model.
        this(ns.serverRoute(), ns.path(), ns.leaf(), ns.acl(), null, appSettings, false, false, id);
    }

    /**
     * Constructor
     *
     * @param ns          a lightweight namespace reference
     * @param model       a lightweight model reference
     * @param appSettings a list of application settings
     */
    public NamespaceTreeRef(NamespaceRef ns, AssetModelRef model, Collection<String> appSettings) {

        // An id of -1 marks a ref built without a known id.
        this(ns.serverRoute(), ns.path(), ns.leaf(), ns.acl(), model, appSettings, false, false, -1);
    }

    /**
     * Constructor
     *
     * @param ns                   a lightweight namespace reference
     * @param model                a lightweight model reference
     * @param appSettings          a list of application settings
     * @param restrictedVisibility is the visibility of this collection restricted to certain users
     * @param hasEvents            does this collection have scheduled events
     */
    public NamespaceTreeRef(NamespaceRef ns, AssetModelRef model, Collection<String> appSettings,
                            boolean restrictedVisibility, boolean hasEvents) {

        this(ns.serverRoute(), ns.path(), ns.leaf(), ns.acl(), model, appSettings, restrictedVisibility, hasEvents, -1);
    }

    /**
     * Constructor
     *
     * @param route                the server route (may be null)
     * @param path                 the namespace path
     * @param leaf                 is this namespace a leaf (no child namespaces)
     * @param acl                  does this namespace have access controls
     * @param model                an asset reference for the model (may be null)
     * @param appSettings          a list of application setting names
     * @param restrictedVisibility is the visibility of this collection restricted
     * @param hasEvents            does this collection have events registered
     * @param id                   a local unique ID for this namespace
     */
    public NamespaceTreeRef(ServerRoute route, String path, Fuzzy leaf, Fuzzy acl, AssetModelRef model,
                            Collection<String> appSettings, boolean restrictedVisibility, boolean hasEvents, long id) {

        super(route, path, leaf, acl, model, restrictedVisibility, hasEvents, id);
        // The collection is stored as given, not copied, and may be null.
        _appSettings = appSettings;

    }

    /**
     * Constructor
     *
     * @param xe the xml representation
     * @throws Throwable XPath exception
     */
    public NamespaceTreeRef(XmlDoc.Element xe) throws Throwable {

        super(xe);
        // Settings are read from nested namespace/app-setting elements, unlike list entries, which
        // carry app-setting directly.
        _appSettings = xe.values("namespace/app-setting");
    }

    /**
     * Getter for a list of application settings
     */
    public Collection<String> appSettings() {

        // The fallback applies only to null and only once resolved. An empty collection is
        // returned as is, and an unresolved ref with no settings returns null.
        if (_appSettings == null) {
            if (resolved()) {
                return referent().applicationSettingNames();
            }
        }
        return _appSettings;
    }


}
