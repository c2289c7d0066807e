/*
 * Shows a page of asset summaries in a JavaFX ListGrid, with one grid column per entry of the
 * view's AssetSummarySpecification. Rows come from the superclass data source; a transformer
 * copies each AssetSummaryRef's values into a grid entry, keyed by specification index, and keeps
 * the ref as the row's data. Adding, moving or removing columns edits the specification and then
 * calls configureColumns, which rebuilds every grid column on the application thread. Moves and
 * removals also reload the rows. An id-to-position map is rebuilt on each load so assets can be
 * found and selected by id. save writes the column layout as XML that the XmlDoc constructor reads
 * back, and state-change listeners are told of edits.
 */
package arc.mf.widgets.asset.view.column;

import arc.gui.jfx.format.ValueFormatter;
import arc.gui.jfx.widget.event.SelectionHandler;
import arc.gui.jfx.widget.list.ListGrid;
import arc.gui.jfx.widget.list.ListGridColumn;
import arc.gui.jfx.widget.list.ListGridColumnListener;
import arc.gui.jfx.widget.list.ListGridColumnReorderListener;
import arc.gui.jfx.widget.list.ListGridDataSource;
import arc.gui.jfx.widget.list.ListGridEntry;
import arc.gui.jfx.widget.list.ListGridRowClickHandler;
import arc.gui.jfx.widget.list.ListGridRowContextMenuHandler;
import arc.gui.jfx.widget.list.ListGridRowDoubleClickHandler;
import arc.gui.jfx.widget.list.ListGridRowVisitor;
import arc.gui.jfx.widget.list.ListRowStyler;
import arc.gui.jfx.widget.menu.ContextMenuUtil;
import arc.gui.jfx.widget.scroll.ScrollPolicy;
import arc.gui.menu.ActionEntry;
import arc.gui.menu.Menu;
import arc.gui.object.SelectedObjectSet;
import arc.gui.object.display.ObjectGUIContextMenu;
import arc.gui.object.register.ObjectGUIRegistry;
import arc.mf.client.future.Future;
import arc.mf.client.util.Action;
import arc.mf.client.util.CanChange;
import arc.mf.client.util.StateChangeListener;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.dtype.DataType;
import arc.mf.dtype.DataTypeRegistry;
import arc.mf.dtype.DateType;
import arc.mf.model.asset.document.MetadataDocument;
import arc.mf.model.asset.document.MetadataDocumentRef;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.model.asset.filter.AssetSetFilter;
import arc.mf.model.asset.model.tree.HasModelEntity;
import arc.mf.object.ObjectResolveHandler;
import arc.mf.widgets.asset.query.AssetSummaryRef;
import arc.mf.widgets.asset.query.AssetSummarySpecification;
import arc.mf.widgets.asset.view.AssetSummaryView;
import arc.mf.xml.defn.Attribute;
import arc.mf.xml.defn.Element;
import arc.mf.xml.defn.Node;
import arc.mf.xml.defn.Reference;
import arc.utils.ListUtil;
import arc.utils.Transform;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.event.Event;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableRow;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.text.Text;
import javafx.stage.Window;

public class AssetColumnView extends AssetSummaryView implements ColumnView, ListGridColumnListener<AssetSummaryRef>,
	CanChange {

    /**
     * Created in init, which every constructor calls, so all other methods can assume it is
     * non-null except during construction.
     */
    private ListGrid<AssetSummaryRef> _grid;

    /**
     * Maps an asset id to its position within the entries of the most recent load; cleared before
     * each load and when all columns are removed.
     */
    private Map<Long, Integer> _idx;

    /**
     * Stored and reported through autoLoad(); this class never reads it to decide whether to load.
     */
    private boolean _autoLoad;

    /**
     * Created lazily by the first addChangeListener; null means there is nothing to notify.
     */
    private List<StateChangeListener> _sls;

    /**
     * Set by modified() and cleared by save or setChanged(false); it gates how often listeners are
     * notified.
     */
    private boolean _modified;

    /**
     * init hands this to the grid only once, so it must be set before init runs.
     */
    private ListRowStyler _styler;

    /**
     * Null until setObjectRegistry; row context menus are built from it.
     */
    private ObjectGUIRegistry _ogr;

    private boolean _showHighlightMenu = true;

    /**
     * Delegates with no specification and no styler, and with row drag enabled.
     */
    public AssetColumnView(AssetSetFilter filter, boolean autoLoad) throws Throwable {

	this(filter, (AssetSummarySpecification) null, autoLoad);
    }

    public AssetColumnView(AssetSetFilter filter, AssetSummarySpecification ss, boolean autoLoad) throws Throwable {

	this(filter, ss, autoLoad, null);
    }

    public AssetColumnView(AssetSetFilter filter, AssetSummarySpecification ss, boolean autoLoad,
	    ListRowStyler styler) throws Throwable {

	// The styler is stored before init because init passes it to the grid only once.
	super(filter, ss);

	setRowStyler(styler);

	init(ss, autoLoad, true);
    }

    public AssetColumnView(AssetSetFilter filter, AssetSummarySpecification ss,
                           boolean autoLoad, ListRowStyler styler, boolean enableDrag) throws Throwable {
        super(filter, ss);
        setRowStyler(styler);
        init(ss, autoLoad, enableDrag);
    }

    /**
     * Rebuilds a view from XML written by save: the grid is created with no columns, and then one
     * specification entry is declared per "column" element.
     */
    public AssetColumnView(AssetQueryFilter filter, XmlDoc.Element xe, boolean autoLoad, ListRowStyler styler)
	    throws Throwable {

	super(filter, null);

	setRowStyler(styler);

	init(null, false, true);

	// With no XML the view starts with no columns.
	if (xe != null) {
	    AssetSummarySpecification ss = specification();
	    List<XmlDoc.Element> ces = xe.elements("column");
	    if (ces != null) {
		double[] widths = new double[ces.size()];
		int i = 0;
		for (XmlDoc.Element ce : ces) {
		    XmlDoc.Element te = ce.element("type");
		    String type = te.value("@name");
		    // The type is built from the name attribute together with the type element's own
		    // content, which is what save writes through dt.save.
		    DataType dt = DataTypeRegistry.instantiate(type, te);
		    String name = ce.value("name");
		    String desc = ce.value("description");
		    String xpath = ce.value("xpath");
		    widths[i++] = ce.doubleValue("width");
		    ss.declare(name, dt, xpath, desc, new ValueFormatter(dt), null);
		}
		// The widths array lines up with the column elements, so the saved width i is applied to
		// column i.
		configureColumns(ss, widths);
	    }
	}
	_autoLoad = autoLoad;
    }

    public void setShowHighlightMenu(boolean show) {

	_showHighlightMenu = show;
    }

    private void init(AssetSummarySpecification ss, boolean autoLoad, boolean enableDrag) throws Throwable {

	_autoLoad = autoLoad;

	// Each entry stores value i under key i, and configureColumns gives column i the key i, so a
	// cell shows specification entry i.
	_grid = new ListGrid<AssetSummaryRef>(
	    new ListGridDataSource(dataSource(), new Transformer<AssetSummaryRef, ListGridEntry<AssetSummaryRef>>() {

		@Override
		public ListGridEntry<AssetSummaryRef> transform(AssetSummaryRef ar) throws Throwable {

		    ListGridEntry<AssetSummaryRef> lge = new ListGridEntry<AssetSummaryRef>();
		    for (int i = 0; i < ar.size(); i++) {
			lge.set(i, ar.valueOf(i));
		    }
		    lge.setData(ar);
		    return lge;
		}
	    }), ScrollPolicy.BOTH) {

		// Clearing before the new rows arrive stops indexOfAsset from returning positions from the
		// previous page.
		protected void preLoad() {

		    // reset index map
		    _idx.clear();

		    // preLoad callback
		    AssetColumnView.this.preLoad();
		}

		protected void postLoad(long start, long end, long total, List<ListGridEntry<AssetSummaryRef>> entries) {

		    // With no entries the map stays empty and the subclass postLoad callback is skipped.
		    if (entries == null) {
			return;
		    }

		    // update index map
		    int i = 0;
		    for (ListGridEntry<AssetSummaryRef> lge : entries) {
			AssetSummaryRef a = lge.data();
			// Positions count from 0 within this delivered list; if an id appears twice, its later
			// position wins.
			_idx.put(a.id(), i++);
		    }

		    // postLoad callback
		    AssetColumnView.this.postLoad(start, end, total);
		}

	    };

	// set the row styler, if supplied
	if (_styler != null) {
	    _grid.setStyler(_styler);
	}

	_grid.setShowHeader(true);
	_grid.setFontSize(11);
	// Fetches one page of rows at a time; setPageSize keeps this value in step.
	_grid.setCursorSize(pageSize());
	_grid.setRowDrag(enableDrag);

	// loading message
	_grid.setLoadingMessage(new Text("Loading ..."));

	// turn on multi-select mode
	_grid.setMultiSelect(true);

	// tell ourselves when selections and click events occur
	_grid.setSelectionHandler(new SelectionHandler<AssetSummaryRef>() {

	    @Override
	    public void selected(AssetSummaryRef ar) throws Throwable {

		notifyOfSelect(ar);
	    }

	    @Override
	    public void deselected(AssetSummaryRef ar) throws Throwable {

		notifyOfDeselect(ar);
	    }
	});
	_grid.setRowClickHandler(new ListGridRowClickHandler<AssetSummaryRef>() {

	    @Override
	    public void clicked(AssetSummaryRef ar, javafx.event.Event event) throws Throwable {

		notifyOfClick(ar);
	    }
	});
	_grid.setRowDoubleClickHandler(new ListGridRowDoubleClickHandler<AssetSummaryRef>() {

	    @Override
	    public void doubleClicked(AssetSummaryRef ar, javafx.event.Event event) throws Throwable {

		notifyOfDoubleClick(ar);
	    }
	});
	_grid.setRowContextMenuHandler(new ListGridRowContextMenuHandler<AssetSummaryRef>() {

	    @Override
	    public Future<Menu> menu(AssetSummaryRef ar) throws Throwable {

		Menu m = new Menu();

		List<AssetSummaryRef> assets = new ArrayList<AssetSummaryRef>();
		List<AssetSummaryRef> selected = _grid.selections();
		// Right-clicking a selected row acts on the whole selection; right-clicking an unselected
		// row replaces the selection with just that row.
		if (selected != null && selected.contains(ar)) {
		    // use already selected assets
		    assets.addAll(selected);
		} else {
		    // select single asset upon right click menu
		    assets.add(ar);
		    _grid.select(assets, false, false);
		}

		Transform.transformNE(assets, new Transformer<AssetSummaryRef, TableRow<AssetSummaryRef>>() {

		    @Override
		    public TableRow<AssetSummaryRef> transform(AssetSummaryRef ar) throws Throwable {
			return _grid.rowFor(ar);
		    }
		});

		// The menu targets the clicked asset, and its selection set reads the grid's selections
		// each time it is asked rather than using a snapshot.
		return ObjectGUIContextMenu.menuFor(_ogr, window(), ar, new SelectedObjectSet() {

		    @Override
		    public List<?> selections() {

			return _grid.selections();
		    }
		});

	    }
	});
	_grid.setColumnContextMenuHandler(new ListGrid.ColumnContextMenuHandler<AssetSummaryRef>() {

	    @Override
	    public void show(ListGridColumn<AssetSummaryRef> col, ContextMenuEvent event) {

		ContextMenu m = createHeaderMenu(col);
		// If createHeaderMenu returns null, no menu is shown.
		if (m != null) {
		    m.show(window(), event.getScreenX(), event.getScreenY());
		}
	    }
	});

	// set up the index map
	_idx = new HashMap<Long, Integer>();

	// configure the columns
	if (ss != null && !ss.isEmpty()) {
	    configureColumns(ss);

	}
	// clear modified state
	_sls = null;
	_modified = false;

	// reordering observer
	_grid.setColumnReorderListener(new ListGridColumnReorderListener<AssetSummaryRef>() {

	    @Override
	    public void reposition(ListGridColumn<AssetSummaryRef> col, int from, int to) throws Throwable {

		AssetColumnView.this.reposition(col, from, to);
	    }

	});

	// The grid is added to the view before the first load is started.
	getChildren().add(_grid);
	_grid.refreshList();
    }

    /**
     * Builds the header menu: "Remove" drops only the clicked column, and "Remove All" drops every
     * column and clears the specification.
     */
    private ContextMenu createHeaderMenu(final ListGridColumn<AssetSummaryRef> col) {

	Menu menu = new Menu();

	menu.add(new ActionEntry("Remove", new Action() {

	    @Override
	    public void execute() throws Throwable {

		removeColumn(col);
	    }
	}));
	menu.add(new ActionEntry("Remove All", new Action() {

	    @Override
	    public void execute() throws Throwable {

		removeAllColumnDefinitions();
	    }
	}));
	return ContextMenuUtil.convert(menu);
    }

    /**
     * Auto-load on set filter operations?
     * 
     * @return
     */
    public boolean autoLoad() {

	return _autoLoad;
    }

    public void setAutoLoad(boolean load) {

	_autoLoad = load;
    }

    /**
     * Kept for the row context menus and also passed to the grid.
     */
    public void setObjectRegistry(ObjectGUIRegistry ogr) {

	_ogr = ogr;
	_grid.setObjectRegistry(ogr);
    }

    public void setSelectOnDoubleClick(boolean select) {

	_grid.setSelectOnDoubleClick(select);
    }

    @Override
    public boolean changed() {

	return _modified;
    }

    /**
     * Changes only the flag; listeners are not notified.
     */
    public void setChanged(boolean changed) {

	_modified = changed;
    }

    /**
     * Can/do we style rows?
     * 
     * @return
     */
    private ListRowStyler rowStyler() {

	return _styler;
    }

    /**
     * Set the styler for rows.
     * 
     * @param styler
     */
    private void setRowStyler(ListRowStyler styler) {

	_styler = styler;
    }

    /**
     * The same listener can be added twice, and it is then notified twice.
     */
    @Override
    public void addChangeListener(StateChangeListener l) {

	if (_sls == null) {
	    _sls = new ArrayList<StateChangeListener>();
	}
	_sls.add(l);
    }

    @Override
    public void removeChangeListener(StateChangeListener l) {

	if (_sls == null) {
	    return;
	}
	_sls.remove(l);
    }

    @Override
    public void setPageSize(int size) {

	// Keeps the grid's fetch size the same as the view's page size.
	super.setPageSize(size);
	_grid.setCursorSize(size);
    }

    /**
     * Unlike setSpecification, this marks the view modified, and all columns get their type's
     * default width.
     */
    public void specifyColumns(AssetSummarySpecification ss) throws Throwable {

	super.setSpecification(ss);
	configureColumns(ss, null);
	modified();
    }

    @Override
    public void addColumnDefinitions(List<? extends Node> ns) throws Throwable {

	addColumnDefinitions(ns, null);
    }

    /**
     * Walks definition nodes recursively. An element that holds elements or references is not a
     * column itself; its attributes, child elements and references become columns. An element with
     * only attributes becomes a column as well as its attributes. Each column's xpath is "meta/"
     * plus the node's path. References are recursed without the entity name.
     */
    public void addColumnDefinitions(List<? extends Node> ns, String entityName) throws Throwable {

	AssetSummarySpecification ss = specification();
	for (Node n : ns) {
	    boolean declare = true;
	    if (n instanceof Element) {
		Element e = (Element) n;
		if (e.hasSubNodes()) {
		    List<Attribute> as = e.attributes();
		    if (as != null) {
			addColumnDefinitions(as, entityName);
		    }
		    if (e.containsElementOrReference()) {
			List<Element> es = e.elements();
			if (es != null) {
			    addColumnDefinitions(es, entityName);
			}
			List<Reference> rs = e.references();
			if (rs != null) {
			    addColumnDefinitions(rs);
			}
			declare = false;
		    }
		}
	    }
	    if (declare) {
		// Uses the entity form when a name was given or the node carries one; otherwise it uses
		// the plain form.
		if (!(n instanceof HasModelEntity) && entityName == null) {
		    ss.declare(n.name(), n.type(), "meta/" + n.path(), n.description(), new ValueFormatter(n.type()),
			null);
		} else {
		    if (entityName == null) {
			// This reassigns the parameter, so the first entity-bearing node's name is also used
			// for every later node in this loop.
			entityName = ((HasModelEntity) n).entityName();
		    }
		    ss.declare(entityName, n.name(), n.type(), "meta/" + n.path(), n.description(),
			new ValueFormatter(n.type()), null);
		}
	    }
	}
	// Every recursive call also rebuilds the columns; modified() notifies listeners only on the
	// first change.
	configureColumns(ss, null);
	modified();
    }

    @Override
    public void addColumnDefinition(final MetadataDocumentRef mdr) throws Throwable {

	// Resolves asynchronously, so the columns appear later. Only the root's direct child elements
	// are passed to the walk, which then descends further.
	mdr.resolve(new ObjectResolveHandler<MetadataDocument>() {

	    @Override
	    public void resolved(MetadataDocument md) throws Throwable {

		List<Element> sns = md.definition().root().elements();
		if (sns != null) {
		    String entityName = null;
		    if (mdr instanceof HasModelEntity) {
			entityName = ((HasModelEntity) mdr).entityName();
		    }
		    addColumnDefinitions(sns, entityName);
		}
		// Reloads from the first page.
		_grid.refreshList(); // don't preserve position
	    }
	});
    }

    /**
     * Set the column definitions.
     * 
     * @param ss
     */
    @Override
    public void setSpecification(final AssetSummarySpecification ss) {

	// Changes the columns without setting the modified flag or reloading rows.
	super.setSpecification(ss);
	configureColumns(ss);
    }

    /**
     * Configure the columns.
     * 
     * @param ss
     */
    protected void configureColumns(AssetSummarySpecification ss) {

	configureColumns(ss, null);
    }

    /**
     * Configure the columns.
     * 
     * @param ss
     * @param widths (optional)
     */
    protected void configureColumns(final AssetSummarySpecification ss, final double[] widths) {

	// Runs on the application thread, so the specification is read when the task runs, not when
	// this method is called.
	ApplicationThread.execute(new Runnable() {

	    @Override
	    public void run() {

		// clear column definitions
		// TODO probably wise to select rows by id, in case
		// there are more rows than in the new settings
		_grid.clearColumnDefn();

		// configure the ListGrid
		List<ListGridColumn<AssetSummaryRef>> cols = new ArrayList<ListGridColumn<AssetSummaryRef>>(ss.size());
		for (int i = 0; i < ss.size(); i++) {
		    // get the column definition for the index
		    final DataType dt = ss.type(i);
		    final String name = ss.name(i);
		    final String desc = ss.description(i);
		    // declare the column to the list grid
		    ListGridColumn<AssetSummaryRef> c = new ListGridColumn<AssetSummaryRef>(i, name, desc);
		    // Example: with 2 saved widths and 3 entries, the third column gets its type default,
		    // such as 120 for a date with time. A column with a null type keeps the grid's own
		    // width.
		    if (widths != null && i < widths.length) {
			c.setWidth(widths[i]);
		    } else if (dt != null) {
			c.setWidth(columnWidthFor(dt));
		    }
		    cols.add(c);
		}
		_grid.setAll(cols);
		postConfigureColumns();
	    }
	});

    }

    /**
     * A call-back notifying of the end of the columns configuration.
     */
    protected void postConfigureColumns() {

	// call-back call
    }

    private double[] widths(List<ListGridColumn<AssetSummaryRef>> cs) {

	// A null result makes configureColumns fall back to the default widths.
	if (ListUtil.isEmpty(cs)) {
	    return null;
	}
	double[] widths = new double[cs.size()];
	int i = 0;
	for (ListGridColumn<AssetSummaryRef> c : cs) {
	    widths[i++] = c.width();
	}
	return widths;
    }

    private void reposition(ListGridColumn<AssetSummaryRef> col, int from, int to) throws Throwable {

	AssetSummarySpecification ss = specification();

	System.out.println("reposition start");

	// remove the column at its original position and insert at new location

	ss.move(from, to);

	// reset width, so it is reinstated
	List<ListGridColumn<AssetSummaryRef>> cs = _grid.getGridColumns();
	double[] widths = null;
	if (cs != null) {
	    // A copy of the grid's column list gets the same move, so each width stays with its column
	    // when the grid is rebuilt.
	    List<ListGridColumn<AssetSummaryRef>> css = new ArrayList<ListGridColumn<AssetSummaryRef>>(cs);
	    ListUtil.move(css, from, to);
	    widths = widths(css);
	}
	configureColumns(ss, widths);
	// The rows' values are keyed by specification index, so they are fetched again.
	reload(true);

	// Listeners are told of the change but the modified flag is not set.
	notifyOfChangeInState();

	System.out.println("reposition end");
    }

    /**
     * The specification drops the column too, so a later reorder does not bring it back; the rows
     * are fetched again as their values are keyed by specification index. The changed flag is not
     * set.
     */
    private void removeColumn(ListGridColumn<AssetSummaryRef> col) throws Throwable {

	// TODO is there a neater way to remove a specific item??
	System.out.println("removeColumn start");
	_grid.remove(col);
	// The column's key is its specification index, because configureColumns assigns key i to
	// column i.
	specification().remove((Integer) col.key());
	// Widths are read after the grid removal, so they line up with the shrunk specification by
	// position.
	configureColumns(specification(), widths(_grid.getGridColumns()));
	reload(true);

	notifyOfChangeInState();

	System.out.println("removeColumn end");
    }

    public void removeAllColumnDefinitions() throws Throwable {

	removeAllColumnDefinitions(true);
    }

    /**
     * With clearSpecification false the specification stays, so the columns can later be rebuilt
     * from it; listeners are notified either way.
     */
    public void removeAllColumnDefinitions(boolean clearSpecification) throws Throwable {

	// clear the grid/specification
	_grid.clearSelections();
	_grid.clearColumnDefn();
	_idx.clear();

	if (clearSpecification) {
	    specification().clear();
	}
	notifyOfChangeInState();
    }

    // Default column width for the given data type
    private static int columnWidthFor(DataType dt) {

	// Only a date type gets a date width: 120 with time, 60 without. Every
	// other type gets 100.
	if (dt instanceof DateType) {
	    DateType date = (DateType) dt;
	    if (date.includesTime()) {
		return 120;
	    }
	    return 60;
	}
	return 100;
    }

    @Override
    protected void doReload(boolean preservePosition) throws Throwable {

	_grid.refreshList(preservePosition); // preserve position (if set)
    }

    @Override
    protected void doClear() throws Throwable {

	_grid.clear();
    }

    @Override
    protected void doSetEmptyMessage(String msg) {

	_grid.setEmptyMessage(new Text(msg));
    }

    public int indexOfAsset(long id) {

	// Returns -1 for an asset that is not in the last loaded entries, including before the first
	// load completes.
	Integer i = _idx.get(id);
	if (i == null) {
	    return -1;
	} else {
	    return i;
	}
    }

    public void selectAsset(long id, boolean add) {

	int i = indexOfAsset(id);
	if (i == -1) {
	    return;
	}

	// Selects by row position; an unknown id is ignored silently.
	_grid.select(i, add, false);
    }

    public void visit(final AssetSummaryVisitor visitor) {

	// Passes the visitor's return value through, so false stops the walk early.
	_grid.visit(new ListGridRowVisitor<AssetSummaryRef>() {

	    @Override
	    public boolean visit(int i, AssetSummaryRef a) {

		return visitor.visit(i, a);
	    }
	});
    }

    @Override
    public void select(List<? extends AssetSummaryRef> as, boolean add) {

	_grid.select(as, add, false);
    }

    @Override
    public void deselect(List<? extends AssetSummaryRef> as) {

	_grid.deselect(as, false);
    }

    @Override
    public void deselectAll() {

	_grid.clearSelections();
    }

    /**
     * Writes one column element per specification entry, in the layout the XmlDoc constructor
     * reads. Grid column i supplies the width of specification entry i, if present. It clears the changed flag
     * without notifying listeners.
     */
    public void save(XmlWriter w) throws Throwable {

	System.out.println("save start");

	AssetSummarySpecification ss = specification();
	List<ListGridColumn<AssetSummaryRef>> cs = _grid.getGridColumns();
	for (int i = 0; i < ss.size(); i++) {
	    DataType dt = ss.type(i);
	    String name = ss.name(i);
	    String desc = ss.description(i);
	    String xpath = ss.xpathArg(i);
	    // If the grid has fewer columns than the specification, the type's default width is saved
	    // instead.
	    double width = (cs != null && i < cs.size()) ? cs.get(i).width() : columnWidthFor(dt);

	    w.push("column");
	    // The type name goes in an attribute and dt.save writes the type's content inside the
	    // element, matching what the XmlDoc constructor reads.
	    w.push("type", new String[] { "name", dt.name() });
	    dt.save(w);
	    w.pop();
	    w.add("name", name);
	    w.add("description", desc);
	    w.add("xpath", xpath);
	    w.add("width", width);
	    w.pop();
	}
	// Clears the flag so that the next edit notifies listeners again.
	_modified = false;

	System.out.println("save end");
    }

    /**
     * Callback for subclasses.
     */
    protected void preLoad() {

	// empty call-back
    }

    /**
     * Callback for subclasses.
     */
    protected void postLoad(long start, long end, long total) {

	// empty call-back
    }

    @Override
    public void updated(ListGridColumn<AssetSummaryRef> column) throws Throwable {

	// A column update in the grid counts as an edit to the layout.
	modified();
    }

    /**
     * Notifies only when the flag goes from false to true. For example, two column additions in a
     * row notify once, until save or setChanged(false) resets it.
     */
    private void modified() throws Throwable {

	if (_modified) {
	    return;
	}
	_modified = true;
	notifyOfChangeInState();
    }

    private void notifyOfChangeInState() throws Throwable {

	if (_sls == null) {
	    return;
	}
	// Listeners are called in the order they were added; an exception from one stops the rest.
	for (StateChangeListener l : _sls) {
	    l.notifyOfChangeInState();
	}
    }

    public List<AssetSummaryRef> selections() {

	return _grid.selections();
    }

    @Override
    public int numberOfColumns() {

	// Returns 0 while the grid has not been created yet, during construction.
	if (_grid == null) {
	    return 0;
	}
	System.out.println("numberOfColumns");
	return _grid.getGridColumns().size();
    }

    /**
     * Changes only the grid; the modified flag is not set here.
     */
    public void setColumnWidth(int i, int w) {

	_grid.setColumnWidth(i, w);
    }

    private Window window() {

	// Valid only once the view is in a scene that has a window.
	return getScene().getWindow();
    }

    public void setRowDrag(boolean b) {

	_grid.setRowDrag(b);
    }
}
