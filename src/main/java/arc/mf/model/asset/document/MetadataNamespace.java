/*
 * Holds one metadata namespace: its name, description, mapping and an administer permission token.
 * The XML constructor reads a server reply. The other constructors build a namespace locally,
 * which create or update then sends to the server through message objects. Those messages ask
 * createServiceArgs for the request body. Destroy and the documents() lookup go through a
 * MetadataNamespaceRef that wraps this object.
 */
package arc.mf.model.asset.document;

import arc.gui.object.action.ActionMessageResponse;
import arc.mf.access.AccessControlledResource;
import arc.mf.access.AccessToken;
import arc.mf.access.LocalAccessToken;
import arc.mf.access.Permission;
import arc.mf.client.util.ActionListener;
import arc.mf.model.asset.document.messages.CreateNamespace;
import arc.mf.model.asset.document.messages.UpdateNamespace;
import arc.mf.object.CanBeDestroyed;
import arc.mf.object.ObjectMessageResponse;
import arc.utils.StringUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class MetadataNamespace
        implements
        AccessControlledResource,
        CanBeDestroyed
{

    public static final String RESOURCE_TYPE = "document.namespace";

    public static final String NAMESPACE_SEPARATOR = ":";

    private String _name;
    private String _description;
    private String _mapping;

    /**
     * Only the XML constructor sets this, so a namespace built from a name has no token, and
     * accessToken returns null for it.
     */
    private AccessToken _administer;

    public MetadataNamespace(String name)
    {
        this(name, null, null);
    }

    public MetadataNamespace(String name, String desc, String mapping)
    {

        _name = name;
        _description = desc;
        _mapping = mapping;
    }

    /**
     * Only the name, the description and the can-administer flag are read from the reply, so the
     * mapping stays null here.
     */
    public MetadataNamespace(XmlDoc.Element xe) throws Throwable
    {

        _name = xe.value("@name");
        _description = xe.value("description");

        _administer = new LocalAccessToken(RESOURCE_TYPE, _name, Permission.ADMINISTER,
                xe.booleanValue("can-administer"));
    }

    /**
     * A null name stands for the global namespace; any other name, including an empty one, is not
     * global.
     */
    public boolean isGlobal()
    {

        if (_name == null) {

            return true;
        }
        return false;
    }

    public String name()
    {

        return _name;
    }

    public void setName(String name)
    {

        _name = name;
    }

    @Override
    public String resourceName()
    {

        // Gives, for example, "document.namespace abc" for the name abc, which uses the same type
        // string as the access token.
        return RESOURCE_TYPE + " " + name();
    }

    public String description()
    {

        return _description;
    }

    public void setDescription(String desc)
    {

        _description = desc;
    }

    public String mapping()
    {

        return _mapping;
    }

    public void setMapping(String mapping)
    {

        _mapping = mapping;
    }

    /**
     * Builds a fresh ref chain on each call, so the document list is resolved from the server each
     * time rather than cached here.
     */
    public MetadataDocumentSetRef documents()
    {

        return new MetadataDocumentSetRef(new MetadataNamespaceRef(this));
    }

    public void create(ObjectMessageResponse<MetadataNamespaceRef> rh) throws Throwable
    {

        new CreateNamespace(this).send(rh);
    }

    public void update(ObjectMessageResponse<MetadataNamespaceRef> rh) throws Throwable
    {

        new UpdateNamespace(this).send(rh);
    }

    /**
     * The description and mapping are sent only when they are set, so a null value is left out of
     * the request rather than sent empty.
     */
    public void createServiceArgs(XmlWriter w) throws Throwable
    {

        w.add("namespace", name());
        if (_description != null) {

            w.add("description", _description);
        }
        if (_mapping != null) {

            w.add("mapping", _mapping);
        }
    }

    /**
     * Update sends the same arguments as create, so a field that is null is omitted rather than
     * cleared.
     */
    public void updateServiceArgs(XmlWriter w) throws Throwable
    {

        createServiceArgs(w);
    }

    /**
     * Compares name, description and mapping only; the access token plays no part, so a namespace
     * read from the server can equal one built locally.
     */
    public boolean isEqual(MetadataNamespace ns)
    {

        if (!StringUtil.equals(ns.name(), name()))
            return false;

        if (!StringUtil.equals(ns.description(), description()))
            return false;

        if (!StringUtil.equals(ns.mapping(), mapping()))
            return false;

        return true;
    }

    /**
     * ADMINISTER is the only permission with a token; null and every other permission give null.
     */
    @Override
    public AccessToken accessToken(Permission p)
    {

        if (p == null) {

            return null;
        }
        if (p.equals(Permission.ADMINISTER)) {

            return _administer;
        }
        return null;
    }

    @Override
    public boolean have(Permission p)
    {

        AccessToken t = accessToken(p);
        assert t != null : "Permission not supported: " + p;
        return t.haveAccess();
    }

    @Override
    public void destroy(final ActionListener l) throws Throwable
    {

        // Deletion runs through the ref's destroy message; the ActionMessageResponse adapts the
        // plain listener to the typed response.
        MetadataNamespaceRef nsRef = new MetadataNamespaceRef(this);

        nsRef.destroy(new ActionMessageResponse<MetadataNamespaceRef>(l));
    }
}
