/*
 * Builds the desktop presentation of assets for an object registry: an action menu, a styled
 * details document, a drag widget, opening, and update monitoring. displayDetails resolves the
 * AssetRef and moves to the application thread. There, doDisplayDetails fills a StyledDocument
 * with a key/value table and nested sections for description, content, geographic shape, licences
 * and metadata. When metadata has child documents, display waits until their definitions resolve.
 * actionMenu chains futures through the asset, its form layout, its services and the sinks before
 * building the menu. A lazily built static style sheet is shared by every instance, and the icon
 * manager field is used only to build drag widgets.
 */
package arc.mf.widgets.asset;

import arc.mf.dtype.HierarchicalId;
import arc.exception.ThrowableUtil;
import arc.gui.document.DocumentWidget;
import arc.gui.document.KeyValueTable;
import arc.gui.document.Paragraph;
import arc.gui.document.StyledDocument;
import arc.gui.document.SupplementedTextStyleSheet;
import arc.gui.document.TextStyle;
import arc.gui.document.TextStyleSheet;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.dnd.DragWidget;
import arc.gui.jfx.dnd.DropHandler;
import arc.gui.jfx.widget.TooltipUtil;
import arc.gui.jfx.widget.tip.ToolTip;
import arc.gui.jfx.widget.tip.ToolTipHandler;
import arc.gui.jfx.widget.util.DecorationUtil;
import arc.gui.jfx.widget.util.InsetUtil;
import arc.gui.jfx.widget.util.TextUtil;
import arc.gui.menu.Menu;
import arc.gui.object.SelectedObjectSet;
import arc.gui.object.display.ObjectDetailsDisplay;
import arc.gui.object.menu.ObjectMenu;
import arc.gui.object.register.ObjectGUI;
import arc.gui.object.register.ObjectUpdateHandle;
import arc.gui.object.register.ObjectUpdateListener;
import arc.mf.client.exception.NotFoundException;
import arc.mf.client.future.DerivativeFuture;
import arc.mf.client.future.Future;
import arc.mf.client.future.FutureResult;
import arc.mf.client.util.DateTime;
import arc.mf.client.util.ResultHandler;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.UnhandledException;
import arc.mf.client.xml.XmlNodePath;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.dtype.AlternateIdValue;
import arc.mf.dtype.CiteableId;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetArchiveContentStore;
import arc.mf.model.asset.AssetContent;
import arc.mf.model.asset.AssetContentCopy;
import arc.mf.model.asset.AssetContentStatus;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.AssetSliceContentStore;
import arc.mf.model.asset.AssetTag;
import arc.mf.model.asset.document.MetadataDocument;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.model.asset.document.cache.MetadataDocumentCache;
import arc.mf.model.asset.document.cache.MetadataDocumentSet;
import arc.mf.model.asset.document.cache.MetadataDocumentSetHandler;
import arc.mf.model.asset.model.AssetModelEntity;
import arc.mf.model.asset.model.AssetModelEntityRef;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.state.AssetStateChangeMonitor;
import arc.mf.model.asset.state.AssetStateMonitor;
import arc.mf.model.authentication.UserRef;
import arc.mf.model.geo.GeoPoint;
import arc.mf.model.geo.GeoRectangle;
import arc.mf.model.geo.GeoShape;
import arc.mf.model.licence.LicenceAssetRef;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.sink.Sink;
import arc.mf.model.sink.SinkRef;
import arc.mf.model.type.MimeTypeRef;
import arc.mf.object.ObjectResolveHandler;
import arc.mf.session.ServiceErrorHandler;
import arc.mf.widgets.asset.forms.layout.FormLayoutProvider;
import arc.mf.widgets.asset.forms.layout.FormLayoutProviderRef;
import arc.mf.widgets.asset.launch.AssetLauncher;
import arc.mf.widgets.asset.meta.MetadataDocumentToolTip;
import arc.mf.widgets.authentication.UserGUI;
import arc.mf.xml.XmlUtil;
import arc.mf.xml.defn.XmlDefnResolver;
import arc.utils.CollectionUtil;
import arc.utils.DataSize;
import arc.utils.ListUtil;
import arc.utils.ObjectUtil;
import arc.utils.StringUtil;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Window;

public class AssetGUI implements ObjectGUI {
    /**
     * Built with the private no-argument constructor, so its icon manager stays null and
     * dragWidget through this instance returns null.
     */
    public static final ObjectGUI INSTANCE = new AssetGUI();

    /**
     * Names under which styleSheet() registers the two extra styles; other methods look the styles
     * up by these names.
     */
    private static final String STYLE_SECTION_TITLE = "section.title";
    private static final String STYLE_ELEMENT_NAME = "element.name";

    private static final int MAX_SUBPANEL_HEIGHT = 130;

    /**
     * Static cache filled by the first call to styleSheet() and reused by every later call and
     * every instance.
     */
    private static TextStyleSheet _tss = null;

    /**
     * A bare Object has only identity equality, so this key matches nothing but itself.
     */
    public static Object IMAGE_HEIGHT_KEY = new Object();

    /**
     * Passed to the static dragWidget; null when the shared INSTANCE is used.
     */
    private AssetIconManager _iconCache;

    private AssetGUI() {
    }

    public AssetGUI(AssetIconManager iconCache) {
        _iconCache = iconCache;
    }

    /**
     * The result is set only at the innermost step, after the asset, layout provider, services and
     * sinks have all arrived, so a caller sees either a null menu or a fully built one.
     */
    @Override
    public Future<Menu> actionMenu(final Window w, final Object o, final SelectedObjectSet selected,
            final boolean readOnly) {
        AssetRef ar = (AssetRef) o;
        return ar.resolveInFuture().then(new DerivativeFuture<Asset, Menu>() {
            @Override
            protected void doFutureWork() throws Throwable {
                // past() is the future this one was chained to, so this is the resolved asset; a
                // null asset yields a null menu and no further lookups.
                Asset a = past().result();
                if (a == null) {
                    setResult(null);
                    return;
                }
                FormLayoutProviderRef flp = new FormLayoutProviderRef(a);
                flp.resolveInFuture().then(new FutureResult<FormLayoutProvider>() {
                    @Override
                    public void result(final FormLayoutProvider lp) throws Throwable {
                        // The service lookup takes the original object cast again, not the
                        // resolved asset.
                        AssetMenu.lookupAssetServicesForMenu((AssetRef) o, new ResultHandler<List<ServiceRef>>() {
                            @Override
                            public void result(final List<ServiceRef> svcs) throws Throwable {
                                Sink.sinks().then(new FutureResult<Collection<SinkRef>>() {
                                    @Override
                                    public void result(Collection<SinkRef> r) throws Throwable {
                                        // preShow runs before setResult, so the menu is prepared
                                        // before anyone waiting on the future receives it.
                                        AssetMenu om = new AssetMenu(w, a, lp, selected, svcs, r, readOnly);
                                        om.preShow();
                                        setResult(om);
                                    }
                                });
                            }
                        });

                    }
                });
            }
        });

    }

    @Override
    public String idToString(Object o) {
        // For example, id 42 at version 3 gives "asset 42 [3]".
        AssetRef ar = (AssetRef) o;
        return "asset " + ar.id() + " [" + ar.version() + "]";
    }

    @Override
    public boolean needToResolve(Object o) {
        AssetRef ar = (AssetRef) o;
        return ar.needToResolve();
    }

    /**
     * Builds on the default sheet through a supplemented sheet, so default names such as
     * "document.table.label" still resolve alongside the two added styles; after the first call
     * the cached sheet is returned unchanged.
     */
    private static TextStyleSheet styleSheet() {
        if (_tss != null) {
            return _tss;
        }
        TextStyleSheet ss = new SupplementedTextStyleSheet(TextStyleSheet.defaultStyleSheet());
        // Section titles are bold, flush left, with 4 above and 2 below.
        TextStyle sectionTitle = new TextStyle();
        sectionTitle.setStyles(TextStyle.Style.BOLD);
        sectionTitle.setMarginLeft(0);
        sectionTitle.setMarginTop(4);
        sectionTitle.setMarginBottom(2);

        // Element names are bold and flush left, with 2 of padding.
        TextStyle elementName = new TextStyle();
        elementName.setStyles(TextStyle.Style.BOLD);
        elementName.setMarginLeft(0);
        elementName.setPadding(2);

        ss.add(STYLE_SECTION_TITLE, sectionTitle);
        ss.add(STYLE_ELEMENT_NAME, elementName);

        _tss = ss;

        return ss;
    }

    /**
     * Tool tip generator for one tag: generate passes whatever the static toolTip returns for the
     * held tag to the handler.
     */
    private static class AssetTagToolTip implements ToolTip<Object> {
        private AssetTag _t;

        public AssetTagToolTip(AssetTag t) {
            _t = t;
        }

        public static Node toolTip(AssetTag at) {
            // No tag details are shown, so there is no tip.
            return null;
        }

        @Override
        public void generate(Object ctx, final ToolTipHandler th) {
            th.setTip(toolTip(_t));
        }

    }

    /**
     * Builds the whole details document and hands it to the display exactly once: at once when
     * there is no metadata or no metadata children, otherwise after the metadata definitions
     * resolve. A null asset only reports a failed load. Called on the application thread by
     * displayDetails.
     */
    public void doDisplayDetails(Asset a, final AssetRef ar, final ObjectDetailsDisplay dd) throws Throwable {

        if (a == null) {
            dd.failedToLoad(ar);
            return;
        }

        TextStyleSheet ts = styleSheet();
        TextStyle label = ts.style("document.table.label");
        TextStyle value = ts.style("document.table.value");
        TextStyle section = ts.style(STYLE_SECTION_TITLE);
        // Copy of the value style in italics with margins of 4, used for the description body.
        TextStyle defn = new TextStyle(value);
        defn.setStyles(TextStyle.Style.ITALIC);
        defn.setMargins(4);
        StyledDocument d = new StyledDocument(ts);
        d.setMargins(0);

        Paragraph p = d.createParagraph();
        p.setIndent(4);
        // Top-level table; later sections are nested paragraphs under p, so they appear after the
        // table.
        KeyValueTable t = p.createKeyValueTable(label, value);
        t.setCellSpacing(3);
        // The identifier is qualified with its server, unlike the plain id used in idToString.
        t.add("Identifier:", a.serverQualifiedId().toString());
        t.add("Version:", String.valueOf(a.version()));

        CiteableId cid = a.cid();
        // Each optional group is preceded by a spacer, so absent groups leave no extra gap.
        if (cid != null) {
            t.addSpacer(2);
            t.add("Citeable Id:", cid.toString());
        }
        Collection<AlternateIdValue> aids = a.alternateIds();
        if (CollectionUtil.isNotEmpty(aids)) {
            t.addSpacer(2);
            // One row per alternate id, with its type in the label; an id of type "doi" gets the
            // label "Alternate Id doi:".
            for (AlternateIdValue aid : aids) {
                t.add("Alternate Id " + aid.type() + ":", aid.id());
            }
        }
        HierarchicalId rid = a.rid();
        if (rid != null) {
            t.addSpacer(2);
            t.add("Replica of:", rid.toString());
        }

        t.addSpacer(4);
        if (a.name() != null) {
            t.add("Name:", a.name());
        }
        MimeTypeRef type = a.type();
        if (type != null) {
            Text l = new Text(type.type());
            t.add("Type:", l);
        }

        List<AssetTag> tags = a.tags();
        if (tags != null) {
            t.addSpacer(4);
            // Each tag becomes a padded Text. Its tooltip is generated at once and installed on
            // the Text by the handler.
            for (final AssetTag at : tags) {
                final Text th = new Text(at.name());
                InsetUtil.setPadding(th, 2);
                new AssetTagToolTip(at).generate(null, new ToolTipHandler() {
                    public void setTip(Node tip) {
                        TooltipUtil.install(th, tip);
                    }
                });
                new ObjectMenu<Asset>(ar);
                t.add("Tag:", th);

            }
        }
        AssetModelEntityRef model = a.model();
        if (model != null) {
            // The row shows the model's qualified type straight away. The tooltip is filled in
            // only once the model resolves and has a description, reading "label: description".
            Text l = new Text(model.qualifiedType());
            new ToolTip<Object>() {
                public void generate(Object ctx, final ToolTipHandler th) throws Throwable {
                    model.resolve(new ObjectResolveHandler<AssetModelEntity>() {
                        public void resolved(AssetModelEntity me) {
                            if (me.description() != null) {
                                th.setTip(new Text(
                                        me.labelSingular() + (me.description() != null ? ": " + me.description() : "")));
                            }
                        }
                    });
                }

            }.generate(null, new ToolTipHandler() {
                public void setTip(Node tip) {
                    TooltipUtil.install(l, tip);
                }
            });

            t.add("Model:", l);
        }

        t.addSpacer(4);
        NamespaceRef ns = a.namespace();
        if (ns != null) {
            Text l = new Text(ns.path());
            // The full collection path is also installed as the label's tooltip.
            TooltipUtil.install(l, ns.path());
            t.add("Collection:", l);
        }

        t.addSpacer(4);
        Date ctime = a.createTime();
        if (ctime != null) {
            String time = DateTime.dateTimeAsClientString(ctime);
            t.add("Created:", time);
        }
        Date mtime = a.modifyTime();
        if (mtime != null) {
            // The modified row appears when a modifier is recorded or the times differ; if created
            // and modified times are equal and nobody is recorded as modifier, the row is left
            // out.
            if (a.modifiedBy() != null || !ObjectUtil.equals(ctime, mtime)) {
                String time = DateTime.dateTimeAsClientString(mtime);
                t.add("Modified:", time);
            }
        }
        UserRef createdBy = a.createdBy();
        if (createdBy != null) {
            t.add("Created By:", UserGUI.reference(createdBy));
        }
        UserRef modifiedBy = a.modifiedBy();
        if (modifiedBy != null) {
            t.add("Modified By:", UserGUI.reference(modifiedBy));
        }
        t.addSpacer(4);

        if (a.description() != null) {
            // The description gets its own paragraph: a bold title, the italic body, and a bottom
            // margin of 8.
            Paragraph pp = p.createParagraph();
            pp.addParagraphText(section, "Description:");
            pp.addParagraphText(defn, a.description());
            pp.setBottomMargin(8);
        }

        if (a.content() != null) {
            // The asset's creation time is passed so the content section can skip a creation time
            // equal to it.
            generateContent(p.createParagraph(), a.content(), a.createTime(), ts);
        }

        GeoShape gs = a.shape();
        if (gs != null) {
            generateShape(p.createParagraph(), gs, ts);
        }
        addLicenceInfo(a, p, ts);
        addEventInfo(a, p, ts);

        XmlDoc.Element me = a.meta();
        if (me != null) {
            // Top-level metadata elements are the individual documents; when there are none, the
            // document is displayed without a metadata section.
            List<XmlDoc.Element> des = me.elements();
            if (des == null) {
                display(dd, ar, d);
            } else {
                Paragraph pp = p.createParagraph();
                pp.setTopMargin(8);
                pp.addParagraphText(section, "Metadata:");
                // One document reference per top-level element, keyed by its qualified name, so
                // the cache can resolve all definitions in one set.
                MetadataDocumentSet ds = MetadataDocumentCache.documents(
                        Transform.transformNE(des, new Transformer<XmlDoc.Element, MetadataDocumentRef>() {
                            public MetadataDocumentRef transform(XmlDoc.Element de) throws Throwable {
                                return new MetadataDocumentRef(de.qname());
                            }
                        }));
                // Rendering and display both wait for the definitions, because annotated output
                // needs them as its definition resolver.
                ds.resolve(new MetadataDocumentSetHandler() {
                    public void resolved(MetadataDocumentSet mds) throws Throwable {
                        generateAnnotatedMetadata(p, ts, me, mds);
                        display(dd, ar, d);
                    }
                });
            }
        } else {
            display(dd, ar, d);
        }
    }

    @Override
    public void displayDetails(final Object o, final ObjectDetailsDisplay dd, boolean forEdit) throws Throwable {
        AssetRef ar = (AssetRef) o;
        ar.resolve(new ObjectResolveHandler<Asset>() {
            @Override
            public void resolved(final Asset a) {
                // Exceptions while building are printed and the display is told the load failed.
                ApplicationThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            doDisplayDetails(a, ar, dd);
                        } catch (Throwable e) {
                            e.printStackTrace();
                            try {
                                dd.failedToLoad(ar);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                });
            }
        }, new ServiceErrorHandler() {

            @Override
            public boolean handle(String context, String service, String args, int nbOutputs, Throwable se) {
                if (NotFoundException.is(se)) {
                    ApplicationThread.executeWithError("Handle error in resolve of id=" + ar.id(),
                            new ThrowableUtil.RunnableWithError() {
                                @Override
                                public void run() throws Throwable {
                                    dd.clear(ar);
                                }
                            });
                    // Returning true marks the not-found error as handled here.
                    return true;
                }
                return false;
            }
        });
    }

    private void addEventInfo(Asset a, Paragraph pp, TextStyleSheet ts) {
    }

    /**
     * Adds no section when the asset lists no licences.
     */
    private void addLicenceInfo(Asset a, Paragraph pp, TextStyleSheet ts) {
        List<LicenceAssetRef> licences = a.licences();
        if (ListUtil.isEmpty(licences)) {
            return;
        }
        TextStyle section = ts.style(STYLE_SECTION_TITLE);
        Paragraph p = pp.createParagraph();
        p.setTopMargin(8);
        p.addText(section, "Licences:");
    }

    private void display(final ObjectDetailsDisplay dd, final AssetRef ar, final StyledDocument d) {
        // The context string names the asset id for error reports; the widget is built from the
        // document inside the runnable.
        ApplicationThread.executeWithError("Display of asset id=" + ar.id(), new ThrowableUtil.RunnableWithError() {

            @Override
            public void run() throws Throwable {
                dd.display(ar, d.widget());
            }
        });
    }

    /**
     * actime is the asset's creation time. A content creation time equal to it is not repeated.
     */
    private static void generateContent(Paragraph p, AssetContent ac, Date actime, TextStyleSheet ss) {
        TextStyle title = ss.style(STYLE_SECTION_TITLE);
        TextStyle label = ss.style("document.table.label");
        TextStyle value = ss.style("document.table.value");
        p.addParagraphText(title, "Content:");
        Paragraph pp = p.createParagraph();
        pp.setIndent(8);
        pp.setBottomMargin(8);
        KeyValueTable t = pp.createKeyValueTable(label, value);
        t.add("Status:", status(ac.status()));
        if (ac.ctime() != null) {
            if (!ObjectUtil.equals(actime, ac.ctime())) {
                String time = DateTime.dateTimeAsClientString(ac.ctime());
                t.add("Created:", time);
            }
        }
        // Store label: the named store when there is one. Otherwise archive content reads
        // "[Archive]: <asset id> (cid=<cid>, idx=<index>)", a slice reads "[Asset]: <asset id>"
        // plus options, and anything else reads "[External]".
        String store;
        if (ac.store() == null) {
            StringBuilder sb = new StringBuilder();
            if (ac.contentIsInArchive()) {
                AssetArchiveContentStore as = ac.archive();
                sb.append("[Archive]: " + as.asset().id());
                sb.append(" (");
                sb.append("cid=" + as.contentId());
                sb.append(", idx=" + as.archiveIndex());
                sb.append(")");

            } else if (ac.contentIsAssetSlice()) {
                AssetSliceContentStore as = ac.assetSlice();
                sb.append("[Asset]: " + as.asset().id());
                // Options are collected lazily and the parentheses are added only if at least one
                // exists. Content id 2 with a start of 0 and no end gives "(cid=2, start=0)",
                // while a content id of -1 is left out.
                List<String> options = null;
                if (as.contentId() != -1) {
                    if (options == null) {
                        options = new ArrayList<String>();
                    }
                    options.add("cid=" + as.contentId());
                }
                if (as.hasStart()) {
                    if (options == null) {
                        options = new ArrayList<String>();
                    }
                    options.add("start=" + as.start());
                }
                if (as.hasEnd()) {
                    if (options == null) {
                        options = new ArrayList<String>();
                    }
                    options.add("end=" + as.end());
                }
                if (options != null) {
                    sb.append(" (");
                    sb.append(StringUtil.join(options.iterator(), ", "));
                    sb.append(")");
                }
            } else {
                sb.append("[External]");
            }
            store = sb.toString();
        } else {
            store = ac.store();
        }
        // With more than one copy the label marks this as the selected one; a store named S reads
        // "S (selected)".
        if (ac.copyCount() > 1) {
            store += " (selected)";
        }
        t.add("Store:", store);
        if (ac.isModifiable()) {
            t.add("Modifiable:", "true");
        }
        t.add("Type:", ac.type().type());
        if (ac.logicalType() != null) {
            t.add("Logical Type:", ac.logicalType().type());
        }
        t.add("Size:", DataSize.bytesToString(ac.size()));
        // The checksum is shown as upper-case hex, so 255 reads "FF"; without a checksum the row
        // reads "none".
        t.add("Check Sum:", ac.hasCheckSum() ? Long.toHexString(ac.checkSum()).toUpperCase() : "none");
        if (ac.copies() != null) {
            p.addParagraphText(title, "Content Copies:");
            Paragraph ppc = p.createParagraph();
            ppc.setIndent(8);
            ppc.setBottomMargin(8);
            KeyValueTable tc = ppc.createKeyValueTable(label, value);
            // Each copy's label comes from the primary content's store kind, while copy() renders
            // the copy's own store and state.
            for (AssetContentCopy c : ac.copies()) {
                if (ac.store() == null) {
                    if (ac.contentIsInArchive()) {
                        store = "Archive";
                    } else if (ac.contentIsAssetSlice()) {
                        store = "Asset";
                    } else {
                        store = "External";
                    }
                } else {
                    store = "Store";
                }
                tc.add(store + ":", copy(c));
            }
        }
    }

    /**
     * Wraps the coloured state text in an HBox so it can sit in a table cell as one node.
     */
    public static Node status(AssetContentStatus cs) {
        HBox sp = new HBox();
        sp.getChildren().add(statusText(cs, true));
        return sp;
    }

    /**
     * Shows the state name with its description as tooltip, coloured by state: green when online,
     * orange for offline, remote or copying, red for invalid, missing or unreachable, and the
     * default colour for any other state.
     */
    private static Node statusText(AssetContentStatus cs, boolean bold) {
        Text l = new Text(cs.state().name());
        if (bold) {
            TextUtil.setBold(l);
        }
        TooltipUtil.install(l, cs.state().description());
        switch (cs.state()) {
        case ONLINE:
        case ONLINE_AND_OFFLINE:
            DecorationUtil.setForegroundColour(l, NiceColours.GREEN);
            break;
        case OFFLINE:
        case REMOTE:
        case COPYING_ONLINE:
            DecorationUtil.setForegroundColour(l, NiceColours.ORANGE);
            break;
        case INVALID:
            // An invalid state with an error message also installs that message as a tooltip.
            if (cs.error() != null) {
                TooltipUtil.install(l, cs.error());
            }
            DecorationUtil.setForegroundColour(l, NiceColours.RED);
            break;
        case MISSING:
        case UNREACHABLE:
            DecorationUtil.setForegroundColour(l, NiceColours.RED);
            break;
        default:
            break;
        }
        // Every state text uses a 10-point sans-serif font.
        l.setFont(new Font("sans-serif", 10));
        return l;
    }

    /**
     * Shows where the copy is held and its state. That is the store name, else the archive asset
     * id with cid and idx, else "URI". The tooltip gives the copy id and creation time.
     */
    public static Node copy(AssetContentCopy c) {
        String store;
        if (c.store() == null) {
            if (c.contentIsInArchive()) {
                AssetArchiveContentStore as = c.archive();
                store = as.asset().id() + " (cid=" + as.contentId() + ", idx=" + as.archiveIndex() + ")";
            } else {
                store = "URI";
            }
        } else {
            store = c.store();
        }
        Text l = new Text(store + " " + c.state().state().name());
        String time = DateTime.dateTimeAsClientString(c.ctime());
        TooltipUtil.install(l, "Copy " + c.id() + ", Created: " + time);
        l.setFont(new Font("sans-serif", 10));
        StackPane sp = new StackPane();
        sp.getChildren().add(l);
        return sp;
    }

    /**
     * A point lists latitude, longitude and elevation if present. Any other shape lists its
     * bounding box under "Bounds:". The type name is lower-cased, so POINT shows as "point".
     */
    private static void generateShape(Paragraph p, GeoShape gs, TextStyleSheet ss) {
        TextStyle title = ss.style(STYLE_SECTION_TITLE);
        TextStyle label = ss.style("document.table.label");
        TextStyle value = ss.style("document.table.value");
        p.addParagraphText(title, "Geographic Shape:");
        Paragraph pp = p.createParagraph();
        pp.setIndent(8);
        KeyValueTable t = pp.createKeyValueTable(label, value);
        t.add("Type:", gs.shapeType().name().toLowerCase());
        if (gs.shapeType().equals(GeoShape.Type.POINT)) {
            // The cast relies on the POINT type check above.
            GeoPoint gp = (GeoPoint) gs;
            t.add(latitudeText("Latitude:", label), latitude(gp.latitude()));
            t.add(longitudeText("Longitude:", label), longitude(gp.longitude()));
            if (gp.hasElevation()) {
                t.add(elevationText("Elevation:", gp.elevation(), label), elevation(gp.elevation()));
            }
        } else {
            Paragraph sp = pp.createParagraph();
            sp.setTopMargin(4);
            sp.addText(label, "Bounds:");
            sp = pp.createParagraph();
            sp.setIndent(8);
            // t is reassigned, so bound rows go into the inner, further indented table rather than
            // the type table.
            t = sp.createKeyValueTable(label, value);
            GeoRectangle bb = gs.boundingBox();
            // A compound without children or bounds has no box.
            if (bb == null) {
                // With no box, the "Bounds:" label stays with no rows beneath it.
                return;
            }
            t.add(latitudeText("North:", label), latitude(bb.north()));
            t.add(longitudeText("West:", label), longitude(bb.west()));
            t.add(latitudeText("South:", label), latitude(bb.south()));
            t.add(longitudeText("East:", label), longitude(bb.east()));
            if (bb.hasElevation()) {
                t.add(elevationText("Lower:", bb.bottom(), label), elevation(bb.bottom()));
                t.add(elevationText("Upper:", bb.top(), label), elevation(bb.top()));
            }
        }
    }

    /**
     * The tooltip goes on the Text itself, while the table holds the node returned by applying the
     * label style.
     */
    private static Node latitudeText(String label, TextStyle ts) {
        Text ll = new Text(label);
        Node nn = ts.applyTo(ll);
        TooltipUtil.install(ll, "Latitude in decimal degrees and WGS84 datum");
        return nn;
    }

    private static Node latitude(double lat) {
        Text ll = new Text(String.valueOf(lat));
        return ll;
    }

    private static Node longitudeText(String label, TextStyle ts) {
        Text ll = new Text(label);
        Node nn = ts.applyTo(ll);
        TooltipUtil.install(ll, "Longitude in decimal degrees and WGS84 datum");
        return nn;
    }

    private static Node longitude(double lon) {
        Text ll = new Text(String.valueOf(lon));
        return ll;
    }

    /**
     * The tooltip wording follows the sign: -12.5 reads as below sea level, while 0 or 12.5 reads
     * as above.
     */
    private static Node elevationText(String label, double ele, TextStyle ts) {
        Text ll = new Text(label);
        Node nn = ts.applyTo(ll);
        String tp;
        if (ele < 0) {
            tp = "Elevation in metres below sea level using the WGS84 datum";
        } else {
            tp = "Elevation in metres above sea level using the WGS84 datum";
        }
        TooltipUtil.install(ll, tp);
        return nn;
    }

    private static Node elevation(double ele) {
        // For example 12.5 becomes "12.5 m".
        Text ll = new Text(String.valueOf(ele + " m"));
        return ll;
    }

    /**
     * Plain rendering without definitions. A null element or one with no children adds nothing.
     * Otherwise each document name becomes a heading and its children are rendered into one
     * paragraph under it.
     */
    public static void generateMetadata(Paragraph p, TextStyleSheet ss, XmlDoc.Element me) {
        if (me == null) {
            return;
        }
        List<XmlDoc.Element> des = me.elements();
        if (des == null) {
            return;
        }

        TextStyle documentNameStyle = ss.style("xml.element.top");
        TextStyle paraStyle = ss.style("document.paragraph");
        for (XmlDoc.Element de : des) {
            Paragraph dp = p.createParagraph();
            dp.addParagraphText(documentNameStyle, de.name());
            List<XmlDoc.Element> xes = de.elements();
            if (xes != null) {
                Paragraph xp = dp.createParagraph(paraStyle);
                for (XmlDoc.Element xe : xes) {
                    XmlUtil.generateXML(xp, ss, xe);
                }
            }
        }
    }

    /**
     * Annotated rendering: each document's children are generated with the resolved set as
     * definition resolver, except that a document with no resolved definition is rendered with no
     * resolver.
     */
    public static void generateAnnotatedMetadata(Paragraph p, TextStyleSheet ss, XmlDoc.Element me,
            MetadataDocumentSet mds) throws Throwable {
        if (me == null) {
            return;
        }
        List<XmlDoc.Element> des = me.elements();
        if (des == null) {
            return;
        }

        TextStyle documentNameStyle = ss.style("xml.element.top");
        TextStyle paraStyle = ss.style("document.paragraph");
        for (XmlDoc.Element de : des) {
            Paragraph dp = p.createParagraph();
            XmlDefnResolver xdr = mds;
            String source = null;
            try {
                // If reading the source fails, the failure is reported and source stays null; an
                // unknown document then shows "[source=null]".
                source = de.value("@source");
            } catch (Throwable t) {
                UnhandledException.report("Formatting metadata", t);
            }
            MetadataDocument md = mds.document(de.qname());
            if (md == null) {
                // Unknown document type: show the name and format without a definition.
                dp.addParagraphText(documentNameStyle, de.qname() + " [source=" + source + "]");
                xdr = null;
            } else {
                boolean inherited = false;
                try {
                    // Inherited defaults to false, and a failure while reading it also leaves
                    // false.
                    inherited = de.booleanValue("@inherited", false);
                } catch (Throwable e1) {
                }
                final Text l = new Text(de.qname() + (inherited ? " (inherited)" : ""));
                // The heading node gets padding of 4 and is wrapped as a document widget so it can
                // carry the definition tooltip.
                Node nn = InsetUtil.setPadding(documentNameStyle.applyTo(l), 4);
                new MetadataDocumentToolTip(md, source).generate(null, new ToolTipHandler() {
                    public void setTip(Node tip) {
                        TooltipUtil.install(l, tip);
                    }
                });

                dp.addParagraphText(documentNameStyle, new DocumentWidget(nn));
            }
            List<XmlDoc.Element> xes = de.elements();
            if (xes != null) {
                Paragraph xp = dp.createParagraph(paraStyle);
                // The document element is pushed before each child and popped after, so every
                // child is generated with a path holding only its document element.
                XmlNodePath np = new XmlNodePath();
                for (XmlDoc.Element xe : xes) {
                    np.push(de);
                    XmlUtil.generateXML(xp, ss, np, xe, xdr);
                    np.pop();
                }
            }
        }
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
    public DropHandler dropHandler(Object o) {
        return null;
    }

    @Override
    public DragWidget dragWidget(Object o) throws Throwable {
        AssetRef ar = (AssetRef) o;
        // Uses this instance's icon manager, which is null for the shared INSTANCE.
        return dragWidget(ar, _iconCache);
    }

    /**
     * Returns null if no cache is provided.
     */
    public static DragWidget dragWidget(AssetRef ar, AssetIconManager cache) throws Throwable {
        if (cache == null) {
            return null;
        }
        // The icon is looked up by asset id and shown under the label "Asset".
        AssetIcon i = cache.get(ar.id());
        return new DragWidget("Asset", i);
    }

    @Override
    public Menu memberActionMenu(Window w, Object o, SelectedObjectSet selected, boolean readOnly) {
        return null;
    }

    @Override
    public void open(Window w, Object o) throws Throwable {
        AssetLauncher.open(w, (AssetRef) o);
    }

    /**
     * Joins a content status monitor with a state change monitor so one cancel stops both.
     */
    private static class AssetStatusMonitor implements ObjectUpdateHandle {

        private AssetGUIContentStatusMonitor _sm;
        private AssetStateMonitor _asm;


        public AssetStatusMonitor(final AssetRef ar, final ObjectUpdateListener ul) throws Throwable {
            _sm = new AssetGUIContentStatusMonitor(ar, ul);
            // On a state change the reference is reset before the listener is told, so any re-read
            // by the listener follows the reset.
            _asm = AssetStateChangeMonitor.add(ar, new StateChangeListener() {
                @Override
                public void notifyOfChangeInState() throws Throwable {
                    ar.reset();
                    ul.updated(ar);
                }
            });
        }

        @Override
        public void cancel() {
            // Cancels the content status monitor first, then the state monitor.
            _sm.cancel();
            _asm.cancel();
        }

    }

    @Override
    public ObjectUpdateHandle createUpdateMonitor(Object o, ObjectUpdateListener ul) throws Throwable {
        AssetRef ar = (AssetRef) o;
        return new AssetStatusMonitor(ar, ul);
    }

}
