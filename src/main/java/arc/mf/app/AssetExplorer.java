/*
 * JavaFX desktop application for browsing server assets, with a namespace tree, a paged asset
 * list, a details pane and a transfer list. The constructor installs an exception reporter and a
 * connectivity listener; each time the server connects, localInit registers services and loads
 * access rights. start hands this instance to a Desktop, and scene() builds the layout once and
 * reuses it. Choosing a namespace updates the search panel and the details pane, and moves a
 * change subscription to that tree node; node changes and search edits reload the list through the
 * shared _filter. Clear _iconCache before reloads that page or change namespace.
 */
package arc.mf.app;

import arc.exception.ThrowableUtil;
import arc.gui.document.StyleSheetFactory;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.query.SearchPanel;
import arc.gui.jfx.widget.format.WidgetFormatter;
import arc.gui.jfx.widget.menu.LocatedMenu;
import arc.gui.jfx.widget.paging.PagingControl;
import arc.gui.jfx.widget.paging.PagingListener;
import arc.gui.jfx.widget.tree.TreeGUI;
import arc.gui.jfx.widget.tree.TreeGUIEventHandler;
import arc.gui.jfx.widget.util.TextUtil;
import arc.gui.jfx.widget.util.WindowProvider;
import arc.gui.menu.Menu;
import arc.gui.object.ObjectDetailedView;
import arc.gui.object.register.ObjectGUI;
import arc.gui.object.register.ObjectGUIRegistry;
import arc.gui.util.Callback;
import arc.mf.client.future.DerivativeFuture;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureGuiResult;
import arc.mf.client.transferable.TransferableObjects;
import arc.mf.client.util.DynamicBoolean;
import arc.mf.client.util.UnhandledException;
import arc.mf.client.util.UnhandledExceptionHandler;
import arc.mf.desktop.ApplicationConfiguration;
import arc.mf.desktop.Desktop;
import arc.mf.desktop.HasScene;
import arc.mf.desktop.server.ServerConnectivityListener;
import arc.mf.desktop.server.Session;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.desktop.ui.widgets.ExceptionAlert;
import arc.mf.dtype.DateType;
import arc.mf.dtype.LongType;
import arc.mf.dtype.NamespaceType;
import arc.mf.dtype.StringType;
import arc.mf.event.SystemEventChannel;
import arc.mf.event.SystemEventRegistry;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.NamespaceTree;
import arc.mf.model.asset.namespace.NamespaceTreeNode;
import arc.mf.model.asset.namespace.events.NamespaceEvents;
import arc.mf.model.authorization.AccessControlledResourceCache;
import arc.mf.model.authorization.AccessLoadHandler;
import arc.mf.model.server.events.ServerEvents;
import arc.mf.model.sink.Sink;
import arc.mf.model.sink.SinkRef;
import arc.mf.object.tree.Node;
import arc.mf.object.tree.NodeListener;
import arc.mf.widgets.asset.AssetGUI;
import arc.mf.widgets.asset.AssetGUIRegister;
import arc.mf.widgets.asset.AssetIconManager;
import arc.mf.widgets.asset.AssetProperty;
import arc.mf.widgets.asset.ResultObjectListener;
import arc.mf.widgets.asset.importers.FileImporterRegistry;
import arc.mf.widgets.asset.importers.ImportSettings;
import arc.mf.widgets.asset.launch.AssetLauncher;
import arc.mf.widgets.asset.menu.AssetResultsMenu;
import arc.mf.widgets.asset.query.AssetSummaryRef;
import arc.mf.widgets.asset.query.AssetSummarySpecification;
import arc.mf.widgets.asset.transfer.TransferListGui;
import arc.mf.widgets.asset.view.column.AssetColumnView;
import arc.mf.widgets.search.fields.FieldViewFactoryRegistry;
import arc.mf.widgets.sink.SinkTransferDiscovery;
import arc.utils.DataSize;
import arc.utils.ListUtil;
import arc.utils.Manifest;
import arc.utils.Transform;
import arc.utils.Transformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.application.Application;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Serves as both the JavaFX Application and the HasScene content, so the Desktop receives this
 * instance through load() and its scene() supplies the root region.
 */
public class AssetExplorer extends Application implements HasScene {

    /**
     * Resource path returned by the configuration's icon() in start.
     */
    private static final String ASSET_EXPLORER_LOGO = "/resources/MF-Explorer-small.png";

    /**
     * Static, so it is shared by every instance and survives reconnects; it is set only after
     * every registration in localInit has succeeded.
     */
    private static boolean _init;

    /**
     * Root of the built layout; null until scene() finishes building, and non-null means later
     * calls reuse it. The results menu's window provider also reads it.
     */
    private Region _parent;

    /**
     * Created in columnDefs, then shared by the icon column formatter and the AssetGUI; cleared
     * before paging and before a namespace change.
     */
    private AssetIconManager _iconCache;

    private PagingControl _pager;

    /**
     * Shared by the column view and the result set menu; assetList gives it its first query, and
     * the search panel replaces the query on each edit.
     */
    private AssetQueryFilter _filter = new AssetQueryFilter();
    private AssetColumnView _cv;
    private SearchPanel _sp;
    private LocatedMenu _resultSetAction;
    private Text _filterStatus;

    /**
     * Non-null only while _selectedNode holds a live subscription, which lets unsubscribe and
     * resubscribeToChanges tell whether one exists.
     */
    private Object _nodeSubscriptionKey;
    private Node _selectedNode;

    /**
     * Reads the "version" entry from the application manifest.
     */
    public static String version() {
        return Manifest.manifest().get("version");
    }

    /**
     * Reports unhandled exceptions in an alert dialog. On each connect it resubscribes to system
     * events and runs localInit; on disconnect it drops the event subscription.
     */
    public AssetExplorer() {
        UnhandledException.setUnhandledExceptionHandler(new UnhandledExceptionHandler() {
            @Override
            public void report(String context, Throwable t) {
                ExceptionAlert.alert(context, t);
            }
        });
        Session.addListener(new ServerConnectivityListener() {
            @Override
            public void disconnected() {
                SystemEventChannel.unsubscribe(false);
            }

            @Override
            public void connected() {
                SystemEventChannel.subscribe();
                // A failure here is reported rather than thrown, so the connectivity listener
                // itself keeps working and the next connect tries again.
                try {
                    AssetExplorer.localInit();
                } catch (Throwable e) {
                    UnhandledException.report("initialising", e);
                }
            }
        });
    }

    /**
     * When _init is false, runs the registrations, clearing the event registry first; _init is set
     * last, so a throw partway leaves it false and the whole sequence reruns on the next connect.
     * The access cache load is outside the guard and repeats on every connect.
     */
    private static void localInit() throws Throwable {
        if (!_init) {
            SystemEventRegistry.clear();
            ServerEvents.initialize();
            NamespaceEvents.initialize();
            AssetGUIRegister.initialize();
            AssetServices.declare();
            StyleSheetFactory.initialize();
            FileImporterRegistry.initialize();
            ImportSettings.initialise();
            FieldViewFactoryRegistry.initialize();
            TransferableObjects.initialize();
            _init = true;
        }
        AccessControlledResourceCache.load(new AccessLoadHandler() {
            @Override
            public void loaded() {
                // noop
            }
        });
    }

    /**
     * Runs sink transfer discovery; scene() calls it on every call, including calls that reuse an
     * existing layout.
     */
    private static void postInit() throws Throwable {
        SinkTransferDiscovery.discover();
    }

    /**
     * Builds the layout only while _parent is null. If building throws, the error is reported,
     * _parent stays null, and this call returns null while a later call retries; a failure in
     * postInit is rethrown unchecked.
     */
    @Override
    public Region scene() {
        if (_parent == null) {
            try {
                _pager = new PagingControl(100, PagingControl.Size.MEDIUM, true, true, true);
                // Clears cached icons, then reloads the column view at the requested offset with
                // preserve set to true.
                _pager.addPagingListener(new PagingListener() {
                    @Override
                    public void gotoOffset(long offset) throws Throwable {
                        _iconCache.clear();
                        _cv.reload(offset, true);
                    }
                });
                HBox.setMargin(_pager, new Insets(2, 0, 0, 0));

                // The context menu is built only after the sinks resolve. The window provider
                // looks up the window at call time because _parent is assigned at the end of this
                // method and may not yet be in a scene; until then it returns null.
                Future<Menu> menuFuture = Sink.sinks()
                        .then(new DerivativeFuture<Collection<SinkRef>, Menu>() {
                            @Override
                            protected void doFutureWork() throws Throwable {
                                Collection<SinkRef> sinks = past().result();
                                Menu menu = AssetResultsMenu.setContextMenu(new WindowProvider() {
                                    @Override
                                    public Window window() {
                                        if (_parent != null) {
                                            Scene sceneNode = _parent.getScene();
                                            if (sceneNode != null) {
                                                return sceneNode.getWindow();
                                            }
                                        }
                                        return null;
                                    }
                                }, _filter, null, sinks);
                                setResult(menu);
                            }
                        });

                _resultSetAction = new LocatedMenu(menuFuture, "Result set actions");
                _resultSetAction.setPrefHeight(22);
                _resultSetAction.setPrefWidth(100);
                _filterStatus = new Text();
                TextUtil.setBold(_filterStatus);
                TextUtil.setColour(_filterStatus, NiceColours.ARC_ORANGE);
                // The pager, menu and status text created above must exist before assetList,
                // because its footer adds them. assetList also creates _cv and _iconCache, which
                // the pager and search listeners use.
                final ObjectDetailedView details = detailsPane();

                final Region list = assetList(details);
                final HBox nsHolder = new HBox(5);
                _sp = new SearchPanel();
                _sp.setPrefWidth(280);
                _sp.setMinWidth(280);
                _sp.setMaxWidth(280);
                // Each edit puts the panel's query into the shared filter and reloads from offset
                // 0 without keeping the position. The status reads "filter active" only when the
                // panel holds a filter other than a namespace one.
                _sp.addValueChangedListener(new Callback<SearchPanel>() {
                    @Override
                    public void execute(SearchPanel panel) throws Throwable {
                        String query = panel.query();
                        System.out.println(query);
                        _filter.setQuery(query);
                        _cv.reload(0, false);
                        _filterStatus.setText(panel.hasNonNamespaceFilter() ? "filter active" : "");
                    }
                });
                nsHolder.getChildren()
                        .add(_sp);

                // The tree arrives asynchronously once "/" resolves; it is added after the search
                // panel, grows to fill the rest of the row, and takes focus.
                makeNamespaceTree(details)
                        .then(new FutureGuiResult<TreeGUI>() {
                            @Override
                            public void guiResult(TreeGUI tree) throws Throwable {
                                HBox.setHgrow(tree, Priority.ALWAYS);
                                nsHolder.getChildren()
                                        .add(tree);
                                tree.requestFocus();
                            }
                        });
                // Divider positions are fractions of the width: at 1000 px the tree area spans
                // 0–350, the list 350–800 and the details 800–1000.
                SplitPane mainPane = new SplitPane(nsHolder, list, details);
                mainPane.setPadding(new Insets(2));
                mainPane.setDividerPositions(0.35, 0.80);

                TransferListGui tl = new TransferListGui();
                // Vertical split that puts the transfer list in the bottom fifth, below the main
                // panes.
                SplitPane rootPane = new SplitPane(mainPane, tl);
                rootPane.setOrientation(Orientation.VERTICAL);
                rootPane.setPadding(new Insets(2));
                rootPane.setDividerPositions(0.80);

                _parent = rootPane;
            } catch (Throwable e) {
                UnhandledException.report("Launching application", e);
            }
        }
        try {
            postInit();
        } catch (Throwable t) {
            ThrowableUtil.rethrowAsUnchecked(t);
        }
        return _parent;
    }


    /**
     * Resolves the root namespace, then builds the tree and its event handler. The root becomes
     * _selectedNode and is subscribed before selectRoot runs, so later selections start from a
     * live subscription.
     */
    public Future<TreeGUI> makeNamespaceTree(ObjectDetailedView details) throws Throwable {
        NamespaceRef root = new NamespaceRef("/");
        return root.resolveInFuture().then(new DerivativeFuture<Namespace, TreeGUI>() {
            @Override
            protected void doFutureWork() throws Throwable {
                TreeGUIEventHandler handler = new TreeGUIEventHandler() {

                    @Override
                    public void clicked(Node node) throws Throwable {
                        // The cast assumes every node in this tree is a NamespaceTreeNode, which
                        // holds while the tree is a NamespaceTree.
                        NamespaceTreeNode tn = (NamespaceTreeNode) node;
                        details.loadAndDisplayObject(tn.object());
                    }

                    @Override
                    public void opened(Node node) {
                        // noop
                    }

                    @Override
                    public void selected(List<Node> nodes) throws Throwable {
                        // An empty or absent selection leaves the details pane, search panel and
                        // subscription unchanged.
                        if (ListUtil.isEmpty(nodes)) {
                            return;
                        }

                        List<NamespaceTreeNode> generations = Transform.transform(nodes, new Transformer<Node, NamespaceTreeNode>() {
                            @Override
                            public NamespaceTreeNode transform(Node input) throws Throwable {
                                return (NamespaceTreeNode)input;
                            }
                        });

                        // The details pane shows only the first selected namespace, while the
                        // search panel receives the whole selection.
                        NamespaceRef namespace = generations.get(0)
                                .namespace();
                        details.loadAndDisplayObject(namespace);

                        _sp.setNamespace(generations);
                        _iconCache.clear();
                        // Unsubscribing before replacing _selectedNode matters: the key belongs to
                        // the old node, and passing it to the new node would leave the old
                        // subscription active.
                        unsubscribe();
                        _selectedNode = nodes.get(0);
                        subscribe();
                    }

                    @Override
                    public void deselected(Node node) {
                        // noop
                    }

                    @Override
                    public void closed(Node node) {
                        // noop
                    }

                    @Override
                    public void added(Node node) {
                        // noop
                    }

                    @Override
                    public void removed(Node node) {
                        // noop
                    }

                    @Override
                    public void changeInMembers(Node node) {
                        // noop
                    }
                };
                // The tree's root reference is rebuilt from the resolved namespace's path and id.
                Namespace rt = past().result();
                NamespaceTree tree = new NamespaceTree(new NamespaceRef(rt.path(), rt.id()));
                _selectedNode = tree.root();
                subscribe();
                TreeGUI treeGui = new TreeGUI(tree, handler);
                treeGui.selectRoot();
                setResult(treeGui);
            }
        });

    }

    /**
     * Listens on the selected node. Removals and member changes reload the list from offset 0,
     * keeping the position. A modification renews the subscription through resubscribeToChanges.
     */
    private void subscribe() {
        _nodeSubscriptionKey = _selectedNode.subscribe(DynamicBoolean.TRUE, new NodeListener() {
            @Override
            public void added(Node parent, Node node, int index) {
                // noop
            }

            @Override
            public void removed(Node parent, Node node) {
                reload(0, true);
            }

            @Override
            public void modified(Node node) {
                resubscribeToChanges();
            }

            @Override
            public void changeInMembers(Node node) {
                reload(0, true);
            }
        });
    }

    /**
     * Safe to call repeatedly: with a null key it does nothing, and clearing the key makes the
     * next call a no-op.
     */
    private void unsubscribe() {
        if (_nodeSubscriptionKey != null) {
            _selectedNode.unsubscribe(_nodeSubscriptionKey);
            _nodeSubscriptionKey = null;
        }
    }

    /**
     * Renews only an existing subscription, so a node that was never subscribed stays
     * unsubscribed.
     */
    private void resubscribeToChanges() {
        if (_nodeSubscriptionKey != null) {
            unsubscribe();
            subscribe();
        }
    }

    /**
     * Node callbacks go through ApplicationThread with a context label, so reload errors are
     * reported under "Asset explorer reload list".
     */
    private void reload(final int offset, final boolean preservePosition) {
        ApplicationThread.executeWithError("Asset explorer reload list", new ThrowableUtil.RunnableWithError() {
            @Override
            public void run() throws Throwable {
                _cv.reload(offset, preservePosition);
            }
        });
    }

    public ObjectDetailedView detailsPane() {
        final ObjectDetailedView odd = new ObjectDetailedView();
        return odd;
    }


    /**
     * Side effect: creates _iconCache, which must exist before assetList builds its AssetGUI.
     * Property order fixes the column indexes that assetList sizes: 0 thumbnail, 1 name, 2 id, 3
     * size, 4 type, 5 created, 6 namespace.
     */
    private AssetSummarySpecification columnDefs() {

        _iconCache = new AssetIconManager();

        AssetSummarySpecification spec = new AssetSummarySpecification();

        List<AssetProperty> values = new ArrayList<AssetProperty>(5);

        WidgetFormatter<Object, Long> iconF = new WidgetFormatter<Object, Long>() {
            @Override
            public javafx.scene.Node format(Object context, Long id) {
                // Rows without an id get no thumbnail; the others take their icon from the shared
                // cache.
                if (id == null) {
                    return null;
                }
                return _iconCache.get(id);
            }
        };

        WidgetFormatter<Object, Long> sizeF = new WidgetFormatter<Object, Long>() {
            @Override
            public javafx.scene.Node format(Object context, Long size) {
                // Shows the byte count as text from DataSize.bytesToString, centred.
                return AssetExplorer.this.format(DataSize.bytesToString(size), Pos.CENTER);
            }
        };

        WidgetFormatter<Object, String> nameF = new WidgetFormatter<Object, String>() {
            @Override
            public javafx.scene.Node format(Object context, String name) {
                return AssetExplorer.this.format(name, Pos.CENTER_LEFT);
            }
        };
        WidgetFormatter<Object, Long> idF = new WidgetFormatter<Object, Long>() {
            @Override
            public javafx.scene.Node format(Object context, Long id) {
                return AssetExplorer.this.format(String.valueOf(id), Pos.CENTER_RIGHT);

            }
        };

        // The "id" field feeds two columns: this untitled thumbnail column and the numeric id
        // column below.
        values.add(new AssetProperty(null, LongType.DEFAULT, "id", "Asset thumbnail", iconF, null));
        values.add(new AssetProperty("Name", StringType.DEFAULT, "name", "The asset name", nameF, null));
        values.add(new AssetProperty("id", LongType.POSITIVE_ONE, "id", "The unique asset identifier", idF, null));
        values.add(new AssetProperty("Size", LongType.DEFAULT, "content/size", "The content size", sizeF, null));
        values.add(new AssetProperty("Type", StringType.DEFAULT, "type", "The mime type", null, null));
        values.add(new AssetProperty("Created", DateType.DATE_AND_TIME, "ctime", "The creation date", null, null));
        values.add(new AssetProperty("Namespace", NamespaceType.DEFAULT, "namespace", "The namespace of the asset", null, null));
        spec.declareAll(values);
        return spec;
    }

    /**
     * A null text yields no node. Wrapping the Text in a VBox lets the alignment position it
     * within the cell.
     */
    private javafx.scene.Node format(String text, Pos alignment) {
        if (text == null) {
            return null;
        }
        Text label = new Text(text);
        VBox box = new VBox(label);
        box.setAlignment(alignment);
        return box;
    }

    public Region assetList(final ObjectDetailedView details) throws Throwable {

        // The list starts by showing only the root namespace's own assets, without deep search.
        _filter.setDeepSearch(false);
        _filter.setQuery("namespace='/'");
        _cv = new AssetColumnView(_filter, columnDefs(), true, null);
        // Widths cover columns 0 to 5 only, so the namespace column keeps its default width.
        _cv.setColumnWidth(0, 28);
        _cv.setColumnWidth(1, 100);
        _cv.setColumnWidth(2, 80);
        _cv.setColumnWidth(3, 80);
        _cv.setColumnWidth(4, 100);
        _cv.setColumnWidth(5, 160);
        _cv.setRowDrag(true);

        final AssetGUI assetGui = new AssetGUI(_iconCache);

        // Every row object, whatever it is, maps to the same AssetGUI.
        _cv.setObjectRegistry(new ObjectGUIRegistry() {
            @Override
            public ObjectGUI guiFor(Object o) {
                return assetGui;
            }
        });

        // _current is the asset shown in the details pane; _kept carries it across a reload, when
        // the rows are replaced.
        _cv.addListener(new ResultObjectListener<AssetSummaryRef>() {

            private AssetSummaryRef _current;
            private AssetSummaryRef _kept;

            // A reload replaces the rows, so it drops the tracked asset: their deselection leaves
            // the pane as it is. The asset is kept over reloads while it is listed; once it has
            // left the new rows, the pane is cleared if it still shows it.
            @Override
            public void reloading() {
                _pager.setBusy();
                if (_current != null) {
                    _kept = _current;
                }
                _current = null;
            }


            @Override
            public void reloaded(long pos, long total) {
                _pager.setOffset(pos, total, true);
                // Example: asset 42 is shown and a reload starts, so _kept becomes 42 and _current
                // null. Deselect calls during the reload then return early. If the new rows lack
                // 42, the pane is cleared of it here; otherwise _kept stays 42.
                if (_kept != null && _cv.indexOfAsset(_kept.id()) < 0) {
                    details.clear(_kept);
                    _kept = null;
                }
            }

            @Override
            public void total(long total, boolean complete) {
                // The total can arrive apart from reloaded, so the pager total is updated on its
                // own.
                _pager.setTotal(total, complete);
            }

            @Override
            public void counting() {
                // noop
            }

            @Override
            public void doubleClicked(AssetSummaryRef asset) throws Throwable {
                // Opens the asset through AssetLauncher, parented to the list's window.
                AssetLauncher.open(_cv.getScene()
                        .getWindow(), asset);
            }

            @Override
            public void deselect(AssetSummaryRef asset) {
                // With nothing tracked, nothing is cleared. A null asset drops tracking but leaves
                // the pane, and only a matching id clears the pane.
                if (_current == null) {
                    return;
                }
                if (asset == null) {
                    _current = null;
                    return;
                }
                if (_current.id() == asset.id()) {
                    details.clear();
                    _current = null;
                }
            }

            @Override
            public void select(AssetSummaryRef asset) throws Throwable {
                // Selecting and clicking do the same thing: track the asset and load it into the
                // details pane.
                _current = asset;
                details.loadAndDisplayObject(asset);
            }

            @Override
            public void clicked(AssetSummaryRef asset) throws Throwable {
                _current = asset;
                details.loadAndDisplayObject(asset);
            }

            @Override
            public void focusOn(AssetSummaryRef asset) throws Throwable {
            }

            @Override
            public void focusOff() {
            }
        });
        HBox statusBox = new HBox(_filterStatus);
        HBox.setHgrow(statusBox, Priority.ALWAYS);
        statusBox.setAlignment(Pos.CENTER);
        // Pager on the left, the growing centred filter status in the middle, and the result set
        // menu on the right.
        HBox footer = new HBox(5, _pager, statusBox, _resultSetAction);
        footer.setPadding(new Insets(2, 0, 0, 0));
        VBox root = new VBox(_cv, footer);
        VBox.setVgrow(_cv, Priority.ALWAYS);

        return root;
    }


    /**
     * Throwables that escape the JavaFX launch are printed rather than rethrown.
     */
    public static void main(String[] args) {
        try {
            launch(args);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    @Override
    public void start(Stage stage) throws Exception {
        Desktop desktop = new Desktop();
        desktop.setApplication(new ApplicationConfiguration() {

            @Override
            public String icon() {
                return ASSET_EXPLORER_LOGO;
            }

            @Override
            public HasScene load() {
                return AssetExplorer.this;
            }
        });
        desktop.start(stage);
    }


}
