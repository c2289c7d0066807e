/*
 * Opens a modal dialog that creates assets in a namespace or updates one asset from local files.
 * The mode depends on the namespace ref: when it is non-null, the dialog creates assets there, and
 * when it is null, it updates the given asset. The permission preconditions for the mode are built
 * before the superclass constructor runs. createInterface resolves the namespace (in update mode,
 * the asset's namespace) and then its data model, if it has one. It then asks the user to choose a
 * root entity and finally passes an AssetCreateOrImportFileGUI to the handler. A namespace without
 * a model skips the entity dialog.
 */
package arc.mf.widgets.asset.importers.generic;

import arc.gui.InterfaceCreateHandler;
import arc.gui.ValidatedInterfaceComponent;
import arc.gui.dialog.DialogProperties;
import arc.gui.form.Field;
import arc.gui.form.FieldDefinition;
import arc.gui.form.Form;
import arc.gui.jfx.widget.dialog.Dialog;
import arc.gui.object.action.ActionInterface;
import arc.gui.object.action.precondition.ActionPrecondition;
import arc.gui.object.action.precondition.ObjectPermissionPrecondition;
import arc.mf.access.AccessControlledResource;
import arc.mf.access.Permission;
import arc.mf.client.util.ActionListener;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.dtype.EnumerationType;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.model.AssetModel;
import arc.mf.model.asset.model.AssetModelEntity;
import arc.mf.model.asset.model.AssetModelRef;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.object.ObjectResolveHandler;
import arc.mf.widgets.asset.forms.layout.FormLayoutProvider;
import arc.utils.ListUtil;
import arc.utils.Predicate;
import arc.utils.Transform;
import arc.utils.Transformer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.stage.Window;

public class AssetCreateOrImportFileAction extends ActionInterface<Namespace> {

    /**
     * The width grows to WIDTH_WITH_METADATA when the layout provider has a metadata layout, and
     * the height is fixed.
     */
    public static final int WIDTH = 460;
    public static final int WIDTH_WITH_METADATA = 1030;
    public static final int HEIGHT = 640;

    /**
     * A null value selects update mode for _a, and a non-null value selects create mode.
     */
    private NamespaceRef _ns;
    private FormLayoutProvider _flp;
    private Asset _a;
    private List<File> _files;

    /**
     * At least one of ns and a must be non-null, because preconditions calls a.namespace() when ns
     * is null.
     */
    public AssetCreateOrImportFileAction(Window w, NamespaceRef ns, Asset a,
            List<File> files, FormLayoutProvider flp) {
        super("Asset", preconditions(ns, a), w, 0, 0);
        _flp = flp;
        _ns = ns;
        _a = a;
        _files = files;
    }

    protected NamespaceRef namespace() {
        return _ns;
    }

    protected Asset asset() {
        return _a;
    }

    protected List<File> localFiles() {
        return _files;
    }

    /**
     * A null asset gets the create check: the ASSET_CREATE service plus CREATE_ASSETS on the
     * namespace. Otherwise it gets the ASSET_SET service plus MODIFY_ASSETS and
     * MODIFY_ASSET_CONTENT on the namespace.
     */
    private static ActionPrecondition canCreateOrModify(NamespaceRef ns,
            Asset a) {
        if (a == null) {
            return new ObjectPermissionPrecondition<Namespace>(ns,
                    "Checking can create..",
                    ListUtil.list(new AccessControlledResource[]{AssetServices.ASSET_CREATE}),
                    ListUtil.list(new Permission[]{Namespace.CREATE_ASSETS}));
        } else {
            return new ObjectPermissionPrecondition<Namespace>(ns,
                    "Checking can modify..",
                    ListUtil.list(new AccessControlledResource[]{AssetServices.ASSET_SET}), ListUtil
                            .list(new Permission[]{Namespace.MODIFY_ASSETS,
                                    Namespace.MODIFY_ASSET_CONTENT}));
        }
    }

    /**
     * Checks permissions on the asset itself and passes no service resources.
     */
    private static ActionPrecondition canModify(Asset a) {
        return new ObjectPermissionPrecondition<Asset>(new AssetRef(a),
                "Checking can modify..", null,
                ListUtil.list(new Permission[]{Asset.MODIFY, Asset.MODIFY_CONTENT}));
    }

    /**
     * Create mode gives a single check on ns. Update mode gives two checks, one on the asset's
     * namespace and one on the asset. A non-null ns with a non-null asset gets only the namespace
     * modify check.
     */
    private static List<ActionPrecondition> preconditions(NamespaceRef ns,
            Asset a) {
        List<ActionPrecondition> ps = new ArrayList<ActionPrecondition>();
        ps.add(canCreateOrModify(ns == null ? a.namespace() : ns, a));
        if (ns == null) {
            ps.add(canModify(a));
        }
        return ps;
    }

    /**
     * A form with one entity enumeration; addMustBeValid makes the component valid only while the
     * form is valid.
     */
    private static class ModelEntitySelection extends
            ValidatedInterfaceComponent {

        private Form _f;
        private Field<AssetModelEntity> _entity;

        public ModelEntitySelection(AssetModel m) throws Throwable {
            _f = new Form();
            _f.setShowDescriptions(true);

            List<AssetModelEntity> roots = Transform.filter(m.entities(),
                    new Predicate<AssetModelEntity>() {

                        @Override
                        public boolean eval(AssetModelEntity e) throws Throwable {
                            return e.isRoot();
                        }
                    });
            // If the root filter yields null, every entity of the model is offered instead.
            if (roots == null) {
                roots = m.entities();
            }
            List<EnumerationType.Value<AssetModelEntity>> entities = Transform
                    .transformNE(
                            roots,
                            new Transformer<AssetModelEntity, EnumerationType.Value<AssetModelEntity>>() {

                                @Override
                                public EnumerationType.Value<AssetModelEntity> transform(
                                        AssetModelEntity me) throws Throwable {
                                    return new EnumerationType.Value<AssetModelEntity>(
                                            me.labelSingular(),
                                            me.description(), me);

                                }
                            });
            _entity = new Field<AssetModelEntity>(new FieldDefinition("Entity",
                    new EnumerationType(entities),
                    "This collection uses the data model '"
                            + m.displayName() + "'. Choose the entity type.",
                    null, 0, 1));
            // The first entry is preselected, so the user can confirm right away.
            _entity.setLoadAndSetToFirstEntry(true);
            _f.add(_entity);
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
         * The listener receives succeeded as true only when the user confirms with "Select".
         */
        public void show(Window o, ActionListener l) throws Throwable {
            DialogProperties dp = new DialogProperties(
                    DialogProperties.Type.CONFIRM, "Select Entity", this);
            dp.setOwner(o);
            dp.setButtonLabel("Select");
            dp.setWidth(380);
            Dialog.postDialog(dp, l);
        }
    }

    /**
     * Resolution runs in a chain: the namespace, then its model, then the entity dialog. Each step
     * starts from the previous step's resolve callback.
     */
    private void askForModelEntity(final NamespaceRef nsr,
            final InterfaceCreateHandler ch) throws Throwable {
        nsr.resolve(new ObjectResolveHandler<Namespace>() {
            @Override
            public void resolved(final Namespace ns) throws Throwable {
                AssetModelRef m = ns.model();
                if (m == null) {
                    // The namespace has no data model, so the interface is created at once with a
                    // null entity.
                    createInterface(null, nsr, ch);
                } else {
                    m.resolve(new ObjectResolveHandler<AssetModel>() {
                        @Override
                        public void resolved(final AssetModel m)
                                throws Throwable {
                            // Calls the overload that takes the resolved namespace and model,
                            // which builds and shows the entity dialog.
                            askForModelEntity(ns, m, ch);
                        }
                    });
                }
            }
        });
    }

    private void askForModelEntity(Namespace ns, AssetModel m,
            final InterfaceCreateHandler ch) throws Throwable {

        // The selection form is built on the calling thread, before execution moves to the
        // application thread to show it.
        final ModelEntitySelection mes = new ModelEntitySelection(m);
        // The entity dialog is shown on the FX thread; the model resolves on a service thread.
        ApplicationThread.executeWithError("Select entity", () -> mes.show(owner(), new ActionListener() {

            @Override
            public void executed(boolean succeeded) throws Throwable {
                if (succeeded) {
                    // In update mode _ns is null here. That is harmless, because createInterface
                    // then ignores both the entity and the namespace.
                    createInterface(mes.entity(), _ns, ch);
                }
            }
        }));
    }

    @Override
    public void createInterface(InterfaceCreateHandler ch) throws Throwable {
        // Update mode uses the asset's own namespace, so the model and entity step still runs.
        if (_ns == null) {
            askForModelEntity(_a.namespace(), ch);
        } else {
            askForModelEntity(_ns, ch);
        }
    }

    /**
     * Update mode builds the GUI from the owner, the asset and the files only. Create mode also
     * passes the namespace, the chosen entity and the layout provider.
     */
    public void createInterface(final AssetModelEntity me, NamespaceRef ns,
            final InterfaceCreateHandler ch) throws Throwable {
        if (_ns == null) {
            ch.created(new AssetCreateOrImportFileGUI(owner(), _a, _files));
        } else {
            ch.created(new AssetCreateOrImportFileGUI(owner(), ns, _a, me,
                    _files, _flp));
        }
    }

    @Override
    public String title() {
        // Title and action name both follow the mode: "Update asset" without a namespace, and
        // otherwise a create label that includes the namespace path.
        if (_ns == null) {
            return "Update asset";
        }
        return "Create/upload asset(s) in namespace " + _ns.path();
    }

    @Override
    public String actionName() {
        if (_ns == null) {
            return "Update asset";
        }
        return "Create/upload";
    }

    @Override
    public String actionDescription() {
        return "Import one or more files.";
    }

    @Override
    public int width() {
        // A null provider, or one without a layout, keeps the narrow WIDTH.
        if (_flp != null && _flp.haveLayout()) {
            return WIDTH_WITH_METADATA;
        }
        return WIDTH;
    }

    @Override
    public int height() {
        return HEIGHT;
    }

    @Override
    public boolean modal() {
        return true;
    }

    /**
     * Cancelling needs no cleanup here.
     */
    @Override
    protected void cancelled() {
    }

}
