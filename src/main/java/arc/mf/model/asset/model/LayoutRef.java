/*
 * Describes a layout request for a model by optional entity, name, activity, where clause, device,
 * and root and for-create flags, and resolves it through the adesktop.model.layout.get service.
 * The setters fill the request fields before resolve is called. A successfully parsed layout is
 * cached in the instance.
 */
package arc.mf.model.asset.model;

import arc.mf.client.ServerClient;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.Future;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.List;

public class LayoutRef {
    public static final ServiceRef SERVICE = new ServiceRef("adesktop.model.layout.get");

    private String _activity;
    private String _device;
    private String _where;

    private Layout _layout;

    private boolean _root;

    private String _model;
    private String _entity;
    private String _name;

    private boolean _forCreate;

    public LayoutRef(String model) {
        _model = model;
    }

    public void setWhere(String where) {
        this._where = where;
    }

    public void setDevice(String device) {
        this._device = device;
    }

    public void setActivity(String activity) {
        this._activity = activity;
    }

    public void setRoot(Boolean root) {
        this._root = root;
    }

    public void setEntity(String entity) {
        this._entity = entity;
    }

    public void setName(String name) {
        this._name = name;
    }

    public void setForCreate(boolean forCreate) {
        this._forCreate = forCreate;
    }

    /**
     * Once a layout has been stored, this returns it without a service call, so setter changes
     * made after that no longer affect the result. Otherwise it sends only the fields that are
     * set, and always includes the model.
     */
    public Future<Layout> resolve() throws Throwable {

        if (this._layout != null) {
            return new CompletedFuture<Layout>(this._layout);
        }

        XmlStringWriter writer = new XmlStringWriter();
        if (_entity != null) {
            writer.add("entity", _entity);
        }
        if (_name != null) {
            writer.add("name", _name);
        }
        if (_activity != null) {
            writer.add("activity", _activity);
        }
        if (_where != null) {
            writer.add("where", _where);
        }
        if (_root) {
            writer.add("root", true);
        }
        if (_forCreate) {
            writer.add("for-create", true);
        }
        if (_device != null) {
            // Sent lower-case, whereas Layout upper-cases device text when parsing it into the
            // enum.
            writer.add("device", _device.toLowerCase());
        }

        writer.add("model", _model);

        return SERVICE.call(writer.document(), new ServiceTransform<Layout>() {

            @Override
            public Layout transform(XmlDoc.Element serviceElement, List<ServerClient.Output> outputs) throws Throwable {

                // A missing response or a missing layout element yields null and leaves the cache
                // empty, so the next resolve calls the service again.
                if (serviceElement == null) {
                    return null;
                }
                if (serviceElement.element("layout") == null) {
                    return null;
                }
                _layout = new Layout(serviceElement.element("layout"));
                return _layout;
            }
        });
    }

    public boolean isRoot() {

        return _root;
    }

}
