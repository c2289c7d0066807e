/*
 * Supplies the desktop interface for collections through the ObjectGUI contract: action menus, a
 * details view, drag and drop hooks and update monitoring. The details view resolves a
 * NamespaceRef asynchronously. Then, on the application thread, it builds a StyledDocument with
 * key/value rows, description, access controls, visibility and asset metadata. The metadata
 * section fills in after a second asynchronous resolve. The action menu is assembled only after a
 * chain of asynchronous lookups (form layout, asset services, sinks) completes. All text styles
 * come from one lazily built style sheet shared across calls, and update monitoring pairs a system
 * event subscriber with a handle that removes it.
 */
package arc.mf.widgets.asset.namespace;

import arc.exception.ThrowableUtil;
import arc.gui.document.DocumentWidget;
import arc.gui.document.KeyValueTable;
import arc.gui.document.Paragraph;
import arc.gui.document.StyledDocument;
import arc.gui.document.SupplementedTextStyleSheet;
import arc.gui.document.TextStyle;
import arc.gui.document.TextStyleSheet;
import arc.gui.image.StandardImages;
import arc.gui.jfx.dnd.DragWidget;
import arc.gui.jfx.dnd.DropHandler;
import arc.gui.jfx.widget.util.LayoutUtil;
import arc.gui.menu.Menu;
import arc.gui.object.SelectedObjectSet;
import arc.gui.object.display.ObjectDetailsDisplay;
import arc.gui.object.register.ObjectGUI;
import arc.gui.object.register.ObjectUpdateHandle;
import arc.gui.object.register.ObjectUpdateListener;
import arc.mf.access.Actor;
import arc.mf.access.ActorRef;
import arc.mf.access.Permission;
import arc.mf.client.exception.NotFoundException;
import arc.mf.client.future.DerivativeFuture;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResult;
import arc.mf.client.util.DateTime;
import arc.mf.client.util.ResultHandler;
import arc.mf.client.util.StateChangeListener;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.event.Subscriber;
import arc.mf.event.SystemEventChannel;
import arc.mf.model.asset.access.AccessControlList;
import arc.mf.model.asset.access.AccessControlListCategory;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.model.asset.document.cache.MetadataDocumentCache;
import arc.mf.model.asset.document.cache.MetadataDocumentSet;
import arc.mf.model.asset.document.cache.MetadataDocumentSetHandler;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.model.asset.namespace.Namespace;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.NamespaceTreeNode;
import arc.mf.model.authentication.UserRef;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.sink.Sink;
import arc.mf.model.sink.SinkRef;
import arc.mf.object.ObjectResolveHandler;
import arc.mf.session.ServiceErrorHandler;
import arc.mf.widgets.asset.AssetGUI;
import arc.mf.widgets.asset.AssetMenu;
import arc.mf.widgets.asset.forms.layout.FormLayoutProvider;
import arc.mf.widgets.asset.forms.layout.FormLayoutProviderRef;
import arc.mf.widgets.authentication.UserGUI;
import arc.utils.ListUtil;
import arc.utils.ObjectUtil;
import arc.utils.StringUtil;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Window;

/**
 * Holds no per-collection state apart from the shared style sheet, so one instance serves every
 * collection.
 */
public class NamespaceGUI implements ObjectGUI {

    /**
     * Shared instance that gets registered for NamespaceRef; the private constructor keeps it the
     * only instance.
     */
    public static final ObjectGUI INSTANCE = new NamespaceGUI();

    private static final String STYLE_SECTION_TITLE = "section.title";

    /**
     * Style sheet cached by the first call to styleSheet and reused afterwards; null until then.
     */
    private static TextStyleSheet _tss = null;

    private NamespaceGUI() {
        super();
    }

    @Override
    public Future<Menu> actionMenu(Window w, Object o,
            SelectedObjectSet sos, boolean readOnly) throws Throwable {
        // Read-only callers get no menu at all, rather than a menu of disabled entries.
        if (readOnly) {
            return null;
        }
        // Unlike the other methods, the object here is a list of tree nodes; the first node's
        // namespace is the menu's target, so the list must not be empty.
        List<NamespaceTreeNode> generations = (List<NamespaceTreeNode>) o;
        final NamespaceRef ns = generations.get(0).namespace();
        FormLayoutProviderRef lpr = new FormLayoutProviderRef(generations);
        // Matches assets whose namespace equals this collection's path, with the path's quotes
        // escaped so it stays inside the quoted literal; the filter is used both to find asset
        // services and by the menu itself.
        AssetQueryFilter f = new AssetQueryFilter(
                "namespace='" + StringUtil.escapeQuotes(ns.path(), "\\", '\'')
                        + "'");
        // Each lookup starts only inside the previous one's callback (layout provider, then
        // services, then sinks), so the returned future completes only when the innermost callback
        // calls setResult.
        return lpr.resolveInFuture().then(
                new DerivativeFuture<FormLayoutProvider, Menu>() {

                    @Override
                    protected void doFutureWork() throws Throwable {
                        FormLayoutProvider lp = past().result();
                        AssetMenu.lookupAssetServicesForMenu(f,
                                new ResultHandler<List<ServiceRef>>() {

                                    @Override
                                    public void result(final List<ServiceRef> svcs)
                                            throws Throwable {
                                        Sink.sinks().then(
                                                new FutureResult<Collection<SinkRef>>() {

                                                    @Override
                                                    public void result(
                                                            Collection<SinkRef> sinks)
                                                            throws Throwable {
                                                        NamespaceMenu om = new NamespaceMenu(
                                                                w, ns, lp,
                                                                svcs, sinks,
                                                                sos, f);
                                                        om.preShow();
                                                        setResult(om);
                                                    }
                                                });
                                    }
                                });
                    }

                });
    }

    @Override
    public Menu memberActionMenu(Window w, Object o, SelectedObjectSet sos,
            boolean readOnly) {
        if (readOnly) {
            return null;
        }
        // Here the object is a single NamespaceRef, not a list of tree nodes as in actionMenu.
        return new NamespaceMemberMenu(w, (NamespaceRef) o);
    }

    @Override
    public String idToString(Object o) {
        NamespaceRef ns = (NamespaceRef) o;
        // For example a path /a/b yields "collection /a/b".
        return "collection " + ns.path();
    }

    @Override
    public boolean needToResolve(Object o) {
        NamespaceRef ns = (NamespaceRef) o;
        return ns.needToResolve();
    }

    private void doDisplayDetails(Namespace ns, Object o,
            ObjectDetailsDisplay dd, boolean forEdit) throws Throwable {
        // A resolve that yields no namespace is reported to the display as a load failure instead
        // of rendering an empty document.
        if (ns == null) {
            dd.failedToLoad(o);
            return;
        }
        TextStyleSheet ts = styleSheet();
        TextStyle label = ts.style("document.table.label");
        TextStyle value = ts.style("document.table.value");
        TextStyle section = ts.style(STYLE_SECTION_TITLE);
        // Copy of the value style, made italic with a margin, used only for the description text.
        TextStyle defn = new TextStyle(value);
        defn.setStyles(TextStyle.Style.ITALIC);
        defn.setMargins(4);
        StyledDocument d = new StyledDocument(ts);
        d.setMargins(0);
        Paragraph p = d.createParagraph();
        p.setIndent(4);
        KeyValueTable t = p.createKeyValueTable(label, value);
        t.setCellSpacing(3);
        t.add("Collection:", ns.path());
        t.addSpacer(4);
        Date ctime = ns.createTime();
        if (ctime != null) {
            String time = DateTime.dateTimeAsClientString(ctime);
            t.add("Created:", time);
        }
        Date mtime = ns.modifyTime();
        // The Modified row is hidden when it only echoes creation. With no modifier and a modify
        // time equal to the create time, only Created shows; a different time or any recorded
        // modifier adds the row.
        if (mtime != null && (ns.modifier() != null
                || !ObjectUtil.equals(ctime, mtime))) {
            String time = DateTime.dateTimeAsClientString(mtime);
            t.add("Modified:", time);
        }
        UserRef createdBy = ns.creator();
        if (createdBy != null) {
            t.add("Created By:", UserGUI.reference(createdBy));
        }
        UserRef modifiedBy = ns.modifier();
        if (modifiedBy != null) {
            t.add("Modified By:", UserGUI.reference(modifiedBy));
        }
        t.addSpacer(4);
        // A data store policy takes precedence; the plain data store is shown only when no policy
        // is set.
        if (ns.dataStorePolicy() != null) {
            t.add("Data Store Policy:", ns.dataStorePolicy().name());
        } else if (ns.dataStore() != null) {
            t.add("Data Store:", ns.dataStore().name());
        }
        if (ns.model() != null) {
            t.addSpacer(8);
            t.add("Model", ns.model().name());
        }
        if (ns.description() != null) {
            // The description is nested inside the main paragraph so it sits under the key/value
            // table, whereas the following sections are appended as new top-level paragraphs.
            Paragraph pp = p.createParagraph();
            pp.addParagraphText(section, "Description:");
            pp.addParagraphText(defn, ns.description());
            pp.setBottomMargin(8);
        }
        // The call order fixes the order of the sections in the view. The metadata heading appears
        // now, but its contents arrive later, asynchronously.
        addACLInfo(ns, d, ts);
        addVisibilityInfo(ns, d, ts);
        addNamespaceMetadata(ns, d, dd, ts);
        // The listener handed over asks the system event channel to check for events immediately.
        addEventInfo(ns, p, ts, new StateChangeListener() {
            @Override
            public void notifyOfChangeInState() throws Throwable {
                SystemEventChannel.checkNow();
            }
        });
        Node qw = null;
        if (qw == null) {
            dd.display(o, d.widget());
        } else {
            VBox vp = new VBox();
            vp.setSpacing(10);
            ScrollPane sp = new ScrollPane(d.widget());
            vp.getChildren().add(qw);
            vp.getChildren().add(sp);
            dd.display(o, vp);
            LayoutUtil.fitToParent(vp);
        }
    }

    /**
     * Resolution is asynchronous. Both the success path and the not-found path move onto the
     * application thread before touching the display.
     */
    @Override
    public void displayDetails(Object o, final ObjectDetailsDisplay dd,
            final boolean forEdit) throws Throwable {
        final NamespaceRef nsr = (NamespaceRef) o;
        nsr.resolve(new ObjectResolveHandler<Namespace>() {

            @Override
            public void resolved(final Namespace ns) {
                ApplicationThread.executeWithError(
                        "Resolve namespace " + nsr.path(),
                        new ThrowableUtil.RunnableWithError() {
                            @Override
                            public void run() throws Throwable {
                                doDisplayDetails(ns, o, dd, forEdit);
                            }
                        });
            }
        }, new ServiceErrorHandler() {

            @Override
            public boolean handle(String context, String service, String args,
                    int nbOutputs, final Throwable se) {
                // Only a not-found error is handled here: the display is cleared and true marks
                // the error as handled. Any other error returns false and is not handled by this
                // code.
                if (NotFoundException.is(se)) {
                    ApplicationThread.executeWithError(
                            "Error handler resolving namespace " + nsr.path(),
                            new ThrowableUtil.RunnableWithError() {
                                @Override
                                public void run() throws Throwable {
                                    dd.clear(o);
                                }
                            });
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Adds an Asset Metadata section only when the namespace carries metadata with sub-elements.
     * The heading is written at once; annotated content goes into the same paragraph after the
     * document definitions have resolved.
     */
    private void addNamespaceMetadata(final Namespace ns,
            final StyledDocument d, final ObjectDetailsDisplay dd,
            final TextStyleSheet ts) throws Throwable {
        final XmlDoc.Element am = ns.assetMetadata();
        if (am == null || (!am.hasSubElements())) {
            return;
        }
        TextStyle section = ts.style(STYLE_SECTION_TITLE);
        Paragraph p = d.createParagraph();
        p.setTopMargin(16);
        p.setIndent(4);
        List<XmlDoc.Element> des = am.elements();
        Paragraph pp = p.createParagraph();
        pp.setTopMargin(8);
        pp.addParagraphText(section, "Asset Metadata:");
        // Each top-level metadata element becomes a document reference by its qualified name, so
        // the cache can resolve all matching definitions as one set.
        final MetadataDocumentSet ds = MetadataDocumentCache.documents(
                Transform.transformNE(des,
                        new Transformer<XmlDoc.Element, MetadataDocumentRef>() {
                            @Override
                            public MetadataDocumentRef transform(
                                    XmlDoc.Element de) {
                                return new MetadataDocumentRef(de.qname());
                            }
                        }));
        ds.resolve(new MetadataDocumentSetHandler() {
            @Override
            public void resolved(MetadataDocumentSet mds) {
                // Generation runs on the application thread because it modifies a document that
                // may already be on screen.
                ApplicationThread.executeWithError(
                        "Metadata resolve handler for " + ns.path(),
                        new ThrowableUtil.RunnableWithError() {
                            @Override
                            public void run() throws Throwable {
                                AssetGUI.generateAnnotatedMetadata(p, ts, am,
                                        mds);
                            }
                        });
            }
        });

    }

    /**
     * Gives each actor in the ACL a lock-icon heading and an indented permission table; nothing is
     * added without an ACL, and only the section heading appears when the actor list is null.
     */
    private void addACLInfo(Namespace ns, StyledDocument d, TextStyleSheet ts) {
        if (!ns.hasACL()) {
            return;
        }
        TextStyle label = ts.style("document.table.label");
        TextStyle value = ts.style("document.table.value");
        TextStyle section = ts.style(STYLE_SECTION_TITLE);
        Paragraph p = d.createParagraph();
        p.setTopMargin(16);
        p.setIndent(4);
        p.addText(section, "Access Controls:");
        AccessControlList acl = ns.acl();
        List<Actor> as = acl.actors();
        if (as != null) {
            for (Actor a : as) {
                // Heading text is the actor's type name, a space, the actor's name and a colon.
                String key = a.type().name() + " " + a.name() + ":";
                Paragraph pp = d.createParagraph();
                pp.setIndent(5);
                pp.setTopMargin(5);
                HBox hb = new HBox(
                        new Node[] {
                                new ImageView(StandardImages.LOCK
                                        .image(16, 16)),
                                new DocumentWidget(section, new Text(key))
                                        .widget() });
                pp.add(new DocumentWidget(hb));
                Paragraph ppp = d.createParagraph();
                ppp.setIndent(30);
                KeyValueTable t = ppp.createKeyValueTable(label, value);
                t.setCellSpacing(3);
                // Only the NAMESPACE, ASSET and ASSET_CONTENT categories are shown, the last
                // labelled CONTENT; a category whose permission list is null gets no row.
                List<Permission> ps = a.permissionsByCategory(
                        AccessControlListCategory.NAMESPACE);
                if (ps != null) {
                    t.add("NAMESPACE", permissionList(ps));
                }
                ps = a.permissionsByCategory(AccessControlListCategory.ASSET);
                if (ps != null) {
                    t.add("ASSET", permissionList(ps));
                }
                ps = a.permissionsByCategory(
                        AccessControlListCategory.ASSET_CONTENT);
                if (ps != null) {
                    t.add("CONTENT", permissionList(ps));
                }
            }
        }
    }

    /**
     * Joins permission names with ", ". For names p and q, the first pass sets av to "p" and the
     * second appends ", " and then "q", giving "p, q". An empty list returns null, not an empty
     * string.
     */
    private static String permissionList(List<Permission> ps) {
        String av = null;
        boolean needComma = false;
        for (Permission ap : ps) {
            String pv = ap.name();
            if (needComma) {
                av = av + ", ";
            }
            if (av == null) {
                av = pv;
            } else {
                av = av + pv;
            }
            needComma = true;
        }
        return av;
    }

    private void addVisibilityInfo(Namespace ns, StyledDocument d,
            TextStyleSheet ts) {
        // Skipped when the visibility list is null or empty; otherwise each actor gets one
        // indented line reading its type then its name.
        List<ActorRef> vt = ns.visibleTo();
        if (ListUtil.isEmpty(vt)) {
            return;
        }
        TextStyle value = ts.style("document.table.value");
        TextStyle section = ts.style(STYLE_SECTION_TITLE);
        Paragraph p = d.createParagraph();
        p.setTopMargin(16);
        p.setIndent(4);
        p.addText(section, "Visible To:");
        for (ActorRef a : vt) {
            String key = a.type() + " " + a.name();
            Paragraph pp = d.createParagraph();
            pp.setIndent(20);
            pp.setTopMargin(5);
            pp.addText(value, key);
        }
    }

    private void addEventInfo(Namespace ns, Paragraph dp, TextStyleSheet ts,
            StateChangeListener l) {
    }

    @Override
    public String icon(Object o, int size) {
        return null;
    }

    @Override
    public Object reference(Object o) {
        return null;
    }

    @Override
    public void open(Window w, Object o) {
    }

    /**
     * As in actionMenu, the object is a list of tree nodes, passed whole to the drop handler.
     */
    @Override
    public DropHandler dropHandler(Object o) {
        List<NamespaceTreeNode> ns = (List<NamespaceTreeNode>) o;
        return new NamespaceDropHandler(ns);
    }

    @Override
    public DragWidget dragWidget(Object o) {
        NamespaceRef ns = (NamespaceRef) o;
        return new DragWidget("Collection", new Text(ns.path()));
    }

    /**
     * Lazily layers the section title style over the default sheet and caches the result in _tss,
     * so later calls return the same instance.
     */
    private static TextStyleSheet styleSheet() {
        if (_tss != null) {
            return _tss;
        }
        TextStyleSheet ss = new SupplementedTextStyleSheet(
                TextStyleSheet.defaultStyleSheet());
        TextStyle sectionTitle = new TextStyle();
        sectionTitle.setStyles(TextStyle.Style.BOLD);
        sectionTitle.setMarginLeft(0);
        sectionTitle.setMarginTop(4);
        sectionTitle.setMarginBottom(2);
        TextStyle elementName = new TextStyle();
        elementName.setStyles(TextStyle.Style.BOLD);
        elementName.setMarginLeft(0);
        elementName.setPadding(2);
        ss.add(STYLE_SECTION_TITLE, sectionTitle);
        _tss = ss;
        return ss;
    }

    /**
     * Subscribes to system events for this collection. Updates keep reaching the listener until
     * the returned handle's cancel removes the subscriber.
     */
    @Override
    public ObjectUpdateHandle createUpdateMonitor(Object o,
            ObjectUpdateListener ul) {
        Subscriber s = new NamespaceGUISubscriber((NamespaceRef) o, ul);
        SystemEventChannel.add(s);
        return new NamespaceObjectUpdateHandle(s);
    }

}
