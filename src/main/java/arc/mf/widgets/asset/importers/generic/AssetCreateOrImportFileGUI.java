/*
 * Builds a JavaFX panel that either creates or updates one asset's metadata, or imports local
 * files and folders into a namespace or an existing asset. The constructor assembles the name
 * form, the file list and the metadata form into _gui, and all three send their change
 * notifications to the shared _sl registry, which the validity check exposes to listeners. Files
 * come in through the constructor or by drag and drop, and each one becomes an ImportEntry row.
 * For a folder, a background statistics scan starts; its counts are applied on the GUI thread, and
 * closing the window aborts the scan. execute makes a single create or set service call when the
 * list is empty, and otherwise queues an AssetImportTask with the TransferManager.
 */
package arc.mf.widgets.asset.importers.generic;

import arc.exception.ThrowableUtil;
import arc.gui.CanInitiateAction;
import arc.gui.InterfaceComponent;
import arc.gui.ValidatedInterfaceComponent;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.dnd.DropCheck;
import arc.gui.jfx.dnd.DropHandler;
import arc.gui.jfx.dnd.DropListener;
import arc.gui.jfx.widget.TooltipUtil;
import arc.gui.jfx.widget.format.WidgetFormatter;
import arc.gui.jfx.widget.list.ListGrid;
import arc.gui.jfx.widget.list.ListGridEntry;
import arc.gui.jfx.widget.list.ListGridRowContextMenuHandler;
import arc.gui.jfx.widget.util.InsetUtil;
import arc.gui.menu.ActionEntry;
import arc.gui.menu.Menu;
import arc.mf.client.ServerClient;
import arc.mf.client.agent.modules.asset.AssetImportTask;
import arc.mf.client.agent.task.Monitor;
import arc.mf.client.agent.task.Task;
import arc.mf.client.file.LocalFile;
import arc.mf.client.file.LocalOSFile;
import arc.mf.client.file.os.FileStatisticsTask;
import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.Future;
import arc.mf.client.util.Action;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.AsynchronousAction;
import arc.mf.client.util.IsNotValid;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.MustBeValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.StateChangeListenerRegistry;
import arc.mf.client.util.UnhandledException;
import arc.mf.client.util.Validity;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.event.SystemEventChannel;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.document.MetadataDefinition;
import arc.mf.model.asset.model.AssetModelEntity;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.state.AssetStateChangeMonitor;
import arc.mf.model.asset.task.AssetImportControls;
import arc.mf.model.service.ServiceTransform;
import arc.mf.widgets.asset.AssetCreateModifyGUI;
import arc.mf.widgets.asset.forms.AssetMetadataForm;
import arc.mf.widgets.asset.forms.AssetNameEtcForm;
import arc.mf.widgets.asset.forms.layout.FormLayoutProvider;
import arc.mf.widgets.asset.importers.ImportSettings;
import arc.mf.widgets.asset.meta.MetadataEditorType;
import arc.mf.widgets.asset.transfer.TransferManager;
import arc.utils.CollectionUtil;
import arc.utils.ListUtil;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlDocWriter;
import arc.xml.XmlStringWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * Form for creating one asset, updating an existing one, or importing dropped files and folders.
 * When constructed without an asset (create mode) it shows the name form and file list, plus the
 * metadata form beside them when the layout provides one. With an asset, the metadata form is
 * shown, plus the file list when files are given. With an asset, _ne is never set.
 */
public class AssetCreateOrImportFileGUI extends ValidatedInterfaceComponent implements
        CanInitiateAction, AsynchronousAction {

    private NamespaceRef _ns;
    private Asset _a;
    private AssetNameEtcForm _ne;
    private ListGrid<ImportEntry> _fl;
    private List<ListGridEntry<ImportEntry>> _lges;
    /**
     * Null until the first folder entry is built; every folder scan is kept here so that the
     * window-close handler can abort all of them.
     */
    private Collection<FileStatisticsTask> _st;
    /**
     * Shared change registry that the sub-forms, file entries, drops and removals notify; the
     * MustBeValid registered in the constructor hands out this registry, so any validity listener
     * hears each of these changes.
     */
    private StateChangeListenerRegistry _sl = new StateChangeListenerRegistry();
    private VBox _rhs;
    private Pane _lhs;
    /**
     * Recomputed by files() as the sum of every entry's total size, then passed to the import task
     * as its size estimate; it is only current right after files() has run.
     */
    private long _estSize;
    private AssetMetadataForm _md;
    private Pane _gui;
    private AssetModelEntity _me;
    private AssetRef _parent;
    private boolean _licence;
    private boolean _collection;
    private AssetCreateModifyGUI.AssetCreateListener _cl;

    /**
     * Passes no namespace, model or layout provider, so no metadata form is built. With an asset
     * and a null file list, neither side panel exists and _gui stays null.
     */
    public AssetCreateOrImportFileGUI(Window owner, Asset a, List<File> files) throws Throwable {
        this(owner, null, a, null, files, null);
    }

    public AssetCreateOrImportFileGUI(Window owner, NamespaceRef ns, Asset a, AssetModelEntity me,
            List<File> files, FormLayoutProvider lp) throws Throwable {
        _me = me;
        _a = a;
        _ns = ns;

        // A null asset selects create mode. The name form is built only in this mode.
        boolean forCreate = a == null;
        // A metadata form needs both a provider and a layout from it; a provider without a layout
        // leaves _md null.
        boolean haveMetadataForm = lp != null && lp.haveLayout();

        if (forCreate) {
            _rhs = new VBox(10);
            createNameEtcGUI(ns, a, me);
            // Must run before setNameVisible, because nameIsVisible reads the _lges entries that
            // fileList builds from the initial files.
            fileList(files);
            _ne.setNameVisible(nameIsVisible());
            _rhs.getChildren().add(_ne.gui());
            InsetUtil.setMarginTop(_fl, 10.0);
            _rhs.getChildren().add(_fl);
            InsetUtil.setPadding(_rhs, 10.0);
        } else if (files != null) {
            // Files given with an existing asset are listed for import into that asset.
            _rhs = new VBox(10);
            fileList(files);
            _rhs.getChildren().add(_fl);
            InsetUtil.setPadding(_rhs, 10.0);
        }

        if (haveMetadataForm) {
            // The model's metadata definitions are passed only when a model entity was given;
            // otherwise the form receives null.
            List<MetadataDefinition> ts = me == null ? null : me.metadata();
            _md = new AssetMetadataForm(ns, lp, a, ts, null, MetadataEditorType.BASIC);
            _md.addChangeListener(new StateChangeListener() {

                @Override
                public void notifyOfChangeInState() throws Throwable {
                    // Forwards metadata edits to _sl so that validity listeners re-check the whole
                    // form.
                    _sl.changed();
                }
            });
            _lhs = _md.gui();
        }
        // The metadata form goes on the left of an HBox and the name and file panel on the right;
        // for example, update mode with a layout and no files shows only the metadata form.
        if (_rhs != null) {
            if (haveMetadataForm) {
                _gui = new HBox(15);
                _gui.getChildren().addAll(_lhs, _rhs);
            } else {
                _gui = _rhs;
            }
        } else {
            _gui = _lhs;
        }

        // The check inspects the metadata form, then the name form, then each file entry in list
        // order, and returns the first failure it finds.
        addMustBeValid(new MustBeValid() {

            @Override
            public boolean changed() {
                // Only metadata edits count as a change; name edits, drops and removals do not
                // make changed() true.
                if (_md == null) {
                    return false;
                }
                return _md.changed();
            }

            @Override
            public void addChangeListener(StateChangeListener listener) {
                _sl.add(listener);
            }

            @Override
            public void removeChangeListener(StateChangeListener listener) {
                _sl.remove(listener);
            }

            @Override
            public Validity valid() {
                if (_md != null) {
                    Validity v = _md.valid();
                    if (!v.valid()) {
                        return v;
                    }
                }
                if (_ne != null) {
                    Validity v = _ne.valid();
                    if (!v.valid()) {
                        return v;
                    }
                }
                boolean haveFiles = CollectionUtil.isNotEmpty(_lges);
                if (haveFiles) {
                    for (ListGridEntry<ImportEntry> e : _lges) {
                        ImportEntry i = e.data();
                        Validity v = i.valid();
                        if (!v.valid()) {
                            return v;
                        }
                    }
                }
                // There has to be something to upload
                if ((!haveFiles) && (_md == null)) {
                    return new IsNotValid("Nothing to upload");
                }
                return IsValid.INSTANCE;
            }
        });
    }

    /**
     * Used only when creating an asset with a model entity, where its id is sent as pid; without a
     * model it is ignored.
     */
    public void setParent(AssetRef p) {
        _parent = p;
    }

    /**
     * Sent only when creating a new asset, and only when true.
     */
    public void setCollection(boolean c) {
        _collection = c;
    }

    public void setLicence(boolean l) {
        _licence = l;
    }

    /**
     * Called only from createAsset in create mode, with the new asset's ref or with null on
     * failure; file imports never notify it.
     */
    public void setCreateListener(AssetCreateModifyGUI.AssetCreateListener cl) {
        _cl = cl;
    }

    /**
     * Builds a four-column grid in which every cell formats the same ImportEntry, seeds it with
     * the initial files, and then accepts drops of File objects and offers a per-row Remove menu.
     */
    private void fileList(List<File> files) throws Throwable {
        _fl = new ListGrid<ImportEntry>();
        _fl.setEmptyMessage(new Text("Drag and drop files for upload into this window"));
        _fl.setCursorSize(Integer.MAX_VALUE);
        _fl.setShowHeader(true);

        // First column - icon
        _fl.addColumnDefn(0, null, null, new WidgetFormatter<Object, ImportEntry>() {

            @Override
            public Node format(Object context, ImportEntry ie) {
                return ie.iconURL(32);
            }
        }, 34.0);

        // Second column - name
        _fl.addColumnDefn(1, "Name", "The name of the file.",
                new WidgetFormatter<Object, ImportEntry>() {

                    @Override
                    public Node format(Object context, ImportEntry ie) {
                        Text sh = new Text(ie.name());
                        TooltipUtil.install(sh, ie.description());
                        return sh;
                    }
                }, 200.0);

        // Third column - total files etc.
        _fl.addColumnDefn(2,
                "Total",
                "The total number of files to be imported.",
                new WidgetFormatter<Object, ImportEntry>() {

                    @Override
                    public Node format(Object context, ImportEntry ie) {
                        return ie.totalGUI();
                    }
                });

        // Fourth column - size etc.
        _fl.addColumnDefn(3,
                "Size",
                "The total amount of data to be imported.",
                new WidgetFormatter<Object, ImportEntry>() {

                    @Override
                    public Node format(Object context, ImportEntry ie) {
                        return ie.sizeGUI();
                    }
                });
        // Draws only a 1-pixel grey solid line on the left edge, since the widths are ordered top,
        // right, bottom, left; this separates the list from the metadata form beside it.
        BorderStroke bs = new BorderStroke(null, null, null, NiceColours.GREY_CCC,
                BorderStrokeStyle.NONE, BorderStrokeStyle.NONE, BorderStrokeStyle.NONE,
                BorderStrokeStyle.SOLID, null, new BorderWidths(0.0, 0.0, 0.0, 1.0), null);
        _fl.setBorder(new Border(bs));

        _lges = droppedFiles(files);
        _fl.setData(_lges);
        _fl.addDropHandler(new DropHandler() {

            @Override
            public DropCheck checkCanDrop(Object data) {
                // Only File objects can be dropped; null and any other type are refused.
                if (data == null) {
                    return DropCheck.CANNOT;
                }
                if (data instanceof File) {
                    return DropCheck.CAN;
                }
                return DropCheck.CANNOT;
            }

            @Override
            public void drop(Node target, Collection<Object> data, DropListener dl)
                    throws Throwable {
                // Objects that are not File are filtered out of the drop. When no files remain and
                // a listener is present, the listener is told the drop could not be taken.
                List<File> files = Transform.filter(data, File.class);
                if (ListUtil.isEmpty(files) && dl != null) {
                    dl.dropped(DropCheck.CANNOT);
                }
                // New rows are appended after the existing ones. Name visibility is then
                // recomputed, because going from one file to several hides the name field.
                _lges = ListUtil.add(_lges, droppedFiles(files));
                _fl.setData(_lges);
                if (_ne != null) {
                    _ne.setNameVisible(nameIsVisible());
                }
                _sl.changed();
            }
        });
        _fl.setRowContextMenuHandler(new ListGridRowContextMenuHandler<ImportEntry>() {
            @Override
            public Future<Menu> menu(final ImportEntry data) {
                // The menu is built at once and wrapped in an already completed future.
                return new CompletedFuture<Menu>(createContextMenu(data));
            }
        });
    }

    /**
     * Matches each given entry by equals, aborts its folder scan if one is running, and removes
     * only the first matching row. The break stops the loop over _lges straight after the removal,
     * so the iteration never goes on over the changed list. Then it refreshes the grid and
     * notifies both the base component and _sl.
     */
    private void remove(List<ImportEntry> ies) throws Throwable {
        for (ImportEntry ie : ies) {
            for (ListGridEntry<ImportEntry> lge : _lges) {
                ImportEntry e = lge.data();
                if (e.equals(ie)) {
                    // Stop any active scans of the file
                    FileStatisticsTask st = e.task();
                    if (st != null) {
                        st.abort();
                    }
                    _lges.remove(lge);
                    break;
                }
            }
        }
        _fl.setData(_lges);
        super.notifyOfChangeInState();
        _sl.send(null);
    }

    private Menu createContextMenu(final ImportEntry data) {
        Menu m = new Menu("Content");
        m.add(new ActionEntry("Remove", new Action() {

            @Override
            public void execute() throws Throwable {
                remove(ListUtil.list(data));
            }
        }));
        return m;
    }

    /**
     * Turns each File into a grid row through entry(), which also starts a scan for each folder.
     */
    private List<ListGridEntry<ImportEntry>> droppedFiles(List<File> files) {
        return Transform.transformNE(files, new Transformer<File, ListGridEntry<ImportEntry>>() {

            @Override
            public ListGridEntry<ImportEntry> transform(File lf) throws Throwable {
                return entry(lf);
            }
        });
    }

    @Override
    public Node gui() {
        return _gui;
    }

    /**
     * Name form edits are forwarded to _sl. The caller relies on the _ne field that this sets.
     */
    private InterfaceComponent createNameEtcGUI(NamespaceRef ns, Asset a, AssetModelEntity me)
            throws Throwable {
        _ne = new AssetNameEtcForm(ns, a, true, me);
        _ne.addChangeListener(new StateChangeListener() {

            @Override
            public void notifyOfChangeInState() throws Throwable {
                _sl.changed();
            }
        });
        return _ne;
    }

    /**
     * The name is shown when there are no rows, or when there is exactly one row holding exactly
     * one file. For example, a single plain file shows the name, and two dropped files hide it. A
     * folder's count grows while its scan runs, but the result is only recomputed at construction
     * and on drops.
     */
    private boolean nameIsVisible() {
        if (ListUtil.isEmpty(_lges)) {
            return true;
        }
        if (_lges.size() > 1) {
            return false;
        }
        ImportEntry ie = _lges.get(0).data();
        return ie.totalNbFiles() == 1;
    }

    /**
     * Runs at most once; later calls return because _st is already set. It assumes _rhs exists,
     * which holds whenever the file list is built, the only path that builds entries. Closing the window aborts
     * every scan started here.
     */
    private void initStatsManagement() {
        if (_st != null) {
            return;
        }
        _st = new ArrayList<FileStatisticsTask>(1);

        // The listener is hung on the scene property because _rhs may not be inside a window yet.
        // Once it has a scene with a window, the listener installs a close handler that aborts
        // every scan in _st.
        final ChangeListener<Scene> sl = new ChangeListener<Scene>() {

            @Override
            public void changed(ObservableValue<? extends Scene> observable, Scene oldValue,
                    Scene newValue) {
                if (newValue == null) {
                    return;
                }
                Window w = newValue.getWindow();
                if (w == null) {
                    return;
                }
                // setOnCloseRequest replaces any close-request handler the window already had.
                w.setOnCloseRequest(new EventHandler<WindowEvent>() {

                    @Override
                    public void handle(WindowEvent event) {
                        ThrowableUtil.runWithError("Abort FileStatisticsTask",
                                new ThrowableUtil.RunnableWithError() {

                                    @Override
                                    public void run() throws Throwable {
                                        for (FileStatisticsTask t : _st) {
                                            t.abort();
                                        }
                                    }
                                });
                    }
                });
            }
        };
        _rhs.sceneProperty().addListener(sl);
        // Runs the listener once straight away, covering the case where _rhs is already shown in a
        // window.
        sl.changed(_rhs.sceneProperty(), null, _rhs.getScene());
    }

    /**
     * Wraps the file as a LocalOSFile and an ImportEntry whose changes go to _sl. It puts that
     * same entry into all four column cells, then fills in the statistics either at once for a
     * plain file or through a background scan for a folder.
     */
    private ListGridEntry<ImportEntry> entry(File f) throws Throwable {
        LocalFile lf = new LocalOSFile(f);
        // Create the corresponding import entry for holding
        // details of the import
        final ImportEntry ie = new ImportEntry(lf, _ns);
        ie.addListener(new StateChangeListener() {

            @Override
            public void notifyOfChangeInState() throws Throwable {
                _sl.changed();

            }
        });
        ListGridEntry<ImportEntry> lge = new ListGridEntry<ImportEntry>();
        lge.setData(ie);
        lge.set(0, ie);
        lge.set(1, ie);
        lge.set(2, ie);
        lge.set(3, ie);

        // If its a directory then start a FileStatisticsTask
        // to develop some statistics on the contents
        if (lf.isDirectory()) {
            initStatsManagement();
            final FileStatisticsTask st = new FileStatisticsTask(f);
            _st.add(st);
            ie.setTask(st);
            st.submit();
            // Polls the scan at an interval of 500. Each poll and the finish post the current
            // counts to the GUI thread, and the entry is marked complete only when the scan was
            // not aborted.
            st.monitor(500, new Monitor() {

                @Override
                public void monitor() {
                    update();
                }

                @Override
                public void finished(Task.State state) {
                    update();
                    ie.setComplete(!state.aborted());
                }

                private void update() {
                    // Apply the statistics on the GUI thread
                    ApplicationThread.execute(new Runnable() {

                        @Override
                        public void run() {
                            ie.setTotalNbFiles(st.nbFiles());
                            ie.setTotalCanRead(st.nbCanRead());
                            ie.setSize(st.totalSize());
                        }
                    });
                }
            });
        } else {
            // A plain file counts as one file, with a readable count of 1 or 0 and a size taken
            // from the file length, and it is complete at once.
            ie.setTotalNbFiles(1);
            ie.setTotalCanRead(f.canRead() ? 1 : 0);
            ie.setSize(lf.length());
            ie.setComplete(true);
        }
        return lge;
    }

    /**
     * Has a side effect: it resets _estSize and adds up the entries' total sizes. For example,
     * entries of 10 and 20 give 30.
     */
    private List<LocalFile> files() {
        _estSize = 0;
        return Transform.transformNE(_lges, new Transformer<ListGridEntry<ImportEntry>, LocalFile>() {

            @Override
            public LocalFile transform(ListGridEntry<ImportEntry> lge) throws Throwable {
                ImportEntry ie = lge.data();
                _estSize += ie.totalSize();
                return ie.file();
            }
        });
    }

    /**
     * A typed name applies only when there are no files or exactly one plain file; several files,
     * or a single folder, give false. It calls files(), so it also recomputes _estSize.
     */
    private boolean nameCanBeUsed() {
        List<LocalFile> files = files();
        if (files.isEmpty()) {
            return true;
        }
        if (files.size() > 1) {
            return false;
        }
        LocalFile lf = files.get(0);
        if (lf.isDirectory()) {
            return false;
        }
        return true;
    }

    @Override
    public void execute(ActionListener al) throws Throwable {
        // An empty list leads to createAsset, which uses _md without a check; the validity check
        // only passes with no files when a metadata form exists.
        if (CollectionUtil.isEmpty(_lges)) {
            createAsset(al);
        } else {
            importFiles(al);
        }
    }

    /**
     * Builds the service arguments as XML: namespace or id, the metadata flags, the name fields,
     * model and parent, the create-only flags, then the form's metadata inside a meta element. It
     * calls the create service for a new asset and the set service for an existing one.
     */
    private void createAsset(final ActionListener al) throws Throwable {
        XmlStringWriter w = new XmlStringWriter();
        if (_a == null) {
            w.add("namespace", _ns.path());
        } else {
            w.add("id", _a.id());
            // Replace all of the existing metadata
            w.add("replace-all-meta", true);
        }
        if (_md.allowMissingMandatory()) {
            w.add("allow-incomplete-meta", true);
        }
        if (_md.allowInvalid()) {
            w.add("allow-invalid-meta", true);
        }
        String name = _ne == null ? null : _ne.name();
        String type = _ne == null ? null : _ne.type();
        String desc = _ne == null ? null : _ne.description();
        if (name != null) {
            w.add("name", name);
        }
        // Model and pid are sent only when creating with a model entity.
        if (_a == null && _me != null) {
            w.add("model", _me.qualifiedType());
            if (_parent != null) {
                w.add("pid", _parent.id());
            }
        }
        if (type != null) {
            w.add("type", type);
        }
        if (desc != null) {
            w.add("description", desc);
        }
        // Collection and licence settings only apply when creating a new asset
        if (_a == null) {
            if (_collection) {
                w.add("collection", _collection);
            }
            if (_licence) {
                w.add("licence", _licence);
            }
        }
        w.push("meta");
        _md.save(w);
        w.pop();
        (_a == null ? AssetServices.ASSET_CREATE : AssetServices.ASSET_SET).call(w.document(),
                new ServiceTransform<Void>() {
                    @Override
                    public Void transform(XmlDoc.Element xe, List<ServerClient.Output> outputs) throws Throwable {
                        // A null result element counts as failure. On success the system event
                        // channel is checked, and for an update the asset's state is checked too.
                        if (xe == null) {
                            al.executed(false);
                        } else {
                            al.executed(true);
                            SystemEventChannel.checkNow();
                            if (_a != null) {
                                AssetStateChangeMonitor.checkNowIf(_a);
                            }
                        }
                        // In create mode the listener always hears back: with the new id, or with
                        // null when the call failed or the id could not be read, in which case the
                        // error is also reported.
                        if (_a == null && _cl != null) {
                            if (xe == null) {
                                _cl.created(null);
                            } else {
                                try {
                                    long id = xe.longValue("id");
                                    _cl.created(new AssetRef(id));
                                } catch (Throwable t) {
                                    UnhandledException.report("Creating asset", t);
                                    _cl.created(null);
                                }
                            }
                        }
                        return null;
                    }
                }).execute();
    }

    /**
     * Packs the name fields, the request count, the empty-folder setting and any metadata into
     * AssetImportControls. It then creates an import task aimed at the namespace when one is set,
     * otherwise at the asset, and adds it to the TransferManager.
     */
    private void importFiles(ActionListener al) throws Throwable {
        AssetImportControls ic = new AssetImportControls();
        // For example, two dropped files or a single folder leave the name null even when the name
        // form holds one.
        String name = (_ne != null && nameCanBeUsed()) ? _ne.name() : null;
        String type = _ne == null ? null : _ne.type();
        String desc = _ne == null ? null : _ne.description();
        ic.setName(name);
        ic.setType(type);
        ic.setDescription(desc);
        ic.setNumberServerRequests(ImportSettings.numberServerRequests());
        ic.setImportEmptyFolders(true);
        if (_md != null) {
            XmlDocWriter w = new XmlDocWriter("meta");
            _md.save(w);
            ic.setMeta(w.root(), false);
            if (_md.allowMissingMandatory()) {
                ic.setAllowIncompleteMeta(true);
            }
            if (_md.allowInvalid()) {
                ic.setAllowInvalidMeta(true);
            }
        }
        // files() must run before _estSize is read, because it recomputes that estimate.
        List<LocalFile> files = files();
        AssetImportTask task;
        if (_ns == null) {
            task = AssetImportTask.create(_a, files, ic, _estSize);
        } else {
            task = AssetImportTask.create(_ns, files, ic, _estSize);
        }
        TransferManager.addTask(task);
    }
}
