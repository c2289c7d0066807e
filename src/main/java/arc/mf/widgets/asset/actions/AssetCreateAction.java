/*
 * Create action for assets, shown in a dialog of WIDTH by HEIGHT. When a namespace is supplied,
 * the action carries a precondition checking that the caller may create assets there.
 * createInterface then picks between a namespace-selection path and creating directly in that
 * namespace. The static execute helpers run the action at once, and executeInFuture wraps it in a
 * future completed through a create listener; a nested component lets the user pick an entity type
 * from an asset model.
 */
package arc.mf.widgets.asset.actions;

import arc.gui.InterfaceCreateHandler;
import arc.gui.ValidatedInterfaceComponent;
import arc.gui.action.CreateActionInterface;
import arc.gui.dialog.DialogProperties;
import arc.gui.form.Field;
import arc.gui.form.FieldDefinition;
import arc.gui.form.Form;
import arc.gui.jfx.widget.dialog.Dialog;
import arc.gui.object.action.precondition.ActionPrecondition;
import arc.gui.object.action.precondition.ObjectPermissionPrecondition;
import arc.mf.access.AccessControlledResource;
import arc.mf.access.Permission;
import arc.mf.client.future.Future;
import arc.mf.client.util.ActionListener;
import arc.mf.dtype.EnumerationType;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.model.asset.model.AssetModel;
import arc.mf.model.asset.model.AssetModelEntity;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.geo.GeoShape;
import arc.mf.widgets.asset.AssetCreateModifyGUI;
import arc.utils.ListUtil;
import arc.utils.Predicate;
import arc.utils.Transform;
import arc.utils.Transformer;

import java.util.List;

import javafx.scene.Node;
import javafx.stage.Window;

import util.IncompleteImplementationException;

public class AssetCreateAction extends CreateActionInterface<Namespace> {

    public static final String ACTION_NAME = "Create Asset(s)";

    public static final int WIDTH = 500;

    public static final int HEIGHT = 400;

    /**
     * Form with one enumerated field of model entities, posted as a confirm dialog; entity reads
     * the chosen value.
     */
    private static class ModelEntitySelection extends ValidatedInterfaceComponent {
        private Form _f;

        private Field<AssetModelEntity> _entity;

        private AssetModel _m;

        public ModelEntitySelection(AssetModel m) throws Throwable {
            _m = m;
            _f = new Form();
            _f.setShowDescriptions(true);
            // Offers only root entities; if the filter yields null or an empty list, every entity
            // of the model is offered instead.
            List<AssetModelEntity> roots = Transform.filter(m.entities(), new Predicate<AssetModelEntity>() {

                @Override
                public boolean eval(AssetModelEntity e) throws Throwable {
                    return e.isRoot();
                }
            });
            if (roots == null || roots.isEmpty()) {
                roots = m.entities();
            }
            // Each choice shows the entity's singular label and description and carries the entity
            // itself as its value.
            List<EnumerationType.Value<AssetModelEntity>> entities = Transform.transformNE(roots,
                    new Transformer<AssetModelEntity, EnumerationType.Value<AssetModelEntity>>() {

                        @Override
                        public EnumerationType.Value<AssetModelEntity> transform(AssetModelEntity me) throws Throwable {
                            return new EnumerationType.Value<AssetModelEntity>(me.labelSingular(), me.description(), me);
                        }
                    });
            _entity = new Field<AssetModelEntity>(new FieldDefinition("Entity", new EnumerationType(entities),
                    "This collection uses the data model '" + m.name() + "'. Choose the entity type.", null, 0, 1));
            _entity.setLoadAndSetToFirstEntry(true);
            _f.add(_entity);
            // Makes the form's validity part of this component's validity.
            addMustBeValid(_f);
        }

        @Override
        public Node gui() throws Throwable {
            return _f.gui();
        }

        public AssetModelEntity entity() {
            return _entity.value();
        }

        /**
         * Posts a confirm dialog owned by the given window, titled with the model's display name
         * and with a Select button; the listener l is handed to the dialog.
         */
        public void show(Window o, final ActionListener l) throws Throwable {
            DialogProperties dp = new DialogProperties(DialogProperties.Type.CONFIRM,
                    "Model " + _m.displayName() + " : Select Entity", this);
            dp.setOwner(o);
            dp.setButtonLabel("Select");
            dp.setWidth(380);
            Dialog.postDialog(dp, l);
        }
    }

    private Window _w;

    private NamespaceRef _ns;

    private List<MetadataDocumentRef> _md;

    private GeoShape _shape;

    private AssetCreateModifyGUI.AssetCreateListener _cl;

    public AssetCreateAction(Window w) {
        this(w, null, null, null);
    }

    public AssetCreateAction(Window w, NamespaceRef ns) {
        this(w, ns, null, null);
    }

    public AssetCreateAction(Window w, NamespaceRef ns, GeoShape shape) {
        this(w, ns, null, shape);
    }

    public AssetCreateAction(Window w, NamespaceRef ns, List<MetadataDocumentRef> md) {
        this(w, ns, md, null);
    }

    /**
     * Every other constructor delegates here. Without a namespace the precondition list is null,
     * so no permission check is attached; md and shape are stored for the creation interface.
     */
    public AssetCreateAction(Window w, NamespaceRef ns, List<MetadataDocumentRef> md, GeoShape shape) {
        super("Asset", ns == null ? null : ListUtil.list(new ActionPrecondition[] { canCreate(ns) }), w, WIDTH, HEIGHT);
        _w = w;
        _ns = ns;
        _md = md;
        _shape = shape;
    }

    /**
     * Requires access to the asset create service plus the create-assets permission on the
     * namespace.
     */
    private static ActionPrecondition canCreate(NamespaceRef ns) {
        if (ns == null) {
            return null;
        }
        return new ObjectPermissionPrecondition<Namespace>(ns, "Checking can create..", ListUtil.list(new AccessControlledResource[] { AssetServices.ASSET_CREATE }), ListUtil.list(new Permission[] { Namespace.CREATE_ASSETS }));
    }

    /**
     * A null namespace takes the path that first selects a namespace; otherwise the asset is
     * created in the given one.
     */
    @Override
    public void createInterface(InterfaceCreateHandler ch) {
        if (_ns == null) {
            selectNamespaceAndThenCreate(ch);
        } else {
            createAssetInNamespace(ch);
        }
    }

    /**
     * Replaces any shape passed to the constructor.
     */
    public void setGeoShape(GeoShape shape) {
        _shape = shape;
    }

    private void selectNamespaceAndThenCreate(InterfaceCreateHandler ch) {
        IncompleteImplementationException.throwUnchecked(getClass().getName());
    }

    private void createAssetInNamespace(InterfaceCreateHandler ch) {
        IncompleteImplementationException.throwUnchecked(getClass().getName());
    }

    /**
     * title and actionName return the same literal as ACTION_NAME.
     */
    @Override
    public String title() {
        return "Create Asset(s)";
    }

    @Override
    public String actionName() {
        return "Create Asset(s)";
    }

    @Override
    public String actionDescription() {
        return "Create a new asset";
    }

    public static void execute(Window w) throws Throwable {
        new AssetCreateAction(w).execute();
    }

    protected void setCreateListener(AssetCreateModifyGUI.AssetCreateListener cl) {
        _cl = cl;
    }

    /**
     * Passes a null namespace, so the action runs without the permission precondition.
     */
    public static void execute(Window w, GeoShape shape) throws Throwable {
        new AssetCreateAction(w, null, shape).execute();
    }

    public static void execute(Window w, NamespaceRef ns) throws Throwable {
        new AssetCreateAction(w, ns).execute();
    }

    public static Future<AssetRef> executeInFuture(final Window w) {
        return executeInFuture(w, null, null);
    }

    public static Future<AssetRef> executeInFuture(final Window w, GeoShape shape) {
        return executeInFuture(w, null, shape);
    }

    /**
     * The work runs when the future runs: it builds the action, registers a create listener and
     * executes it. The listener completes the future, setting an error with no cause when the
     * created asset is null and setting the asset as the result otherwise.
     */
    public static Future<AssetRef> executeInFuture(final Window w, final NamespaceRef ns, final GeoShape shape) {
        return new Future<AssetRef>() {
            @Override
            protected void doFutureWork() throws Throwable {
                AssetCreateAction aca = new AssetCreateAction(w, ns, shape);
                aca.setCreateListener(new AssetCreateModifyGUI.AssetCreateListener() {

                    @Override
                    public void created(AssetRef a) {
                        if (a == null) {
                            setError(null);
                        } else {
                            setResult(a);
                        }
                    }
                });
                aca.execute();
            }
        };
    }
}
