/*
 * Shows pages of ListGridEntry items in a JavaFX table whose columns come from ListGridColumn
 * definitions, each cell showing a Node taken from the entry's value for the column key or
 * formatted from it. refreshList asks the DataSource for the range held in _start/_end, and the
 * load callback puts the entries on the application thread, either replacing or appending rows. A
 * one-second timer, shared through _clearTableTimer, shows the loading placeholder and clears the
 * rows only if the answer has not come first. _cols mirrors getColumns() index for index, and the
 * column menu, width and remove methods rely on that. Row and table events pass the entry's data()
 * to the click, double-click, selection, context menu, drag and drop handlers, most of them run
 * inside ThrowableUtil.runWithError.
 */
package arc.gui.jfx.widget.list;

import arc.exception.ThrowableUtil;
import arc.exception.ThrowableUtil.RunnableWithError;
import arc.gui.jfx.data.DataLoadAction;
import arc.gui.jfx.data.DataLoadHandler;
import arc.gui.jfx.data.DataSource;
import arc.gui.jfx.data.LocalDataSource;
import arc.gui.jfx.data.filter.Filter;
import arc.gui.jfx.dnd.DragAndDropUtil;
import arc.gui.jfx.dnd.DragWidget;
import arc.gui.jfx.dnd.DropCheck;
import arc.gui.jfx.dnd.DropHandler;
import arc.gui.jfx.dnd.DropListener;
import arc.gui.jfx.widget.TooltipUtil;
import arc.gui.jfx.widget.event.SelectionHandler;
import arc.gui.jfx.widget.format.WidgetFormatter;
import arc.gui.jfx.widget.menu.ContextMenuUtil;
import arc.gui.jfx.widget.scroll.ScrollPolicy;
import arc.gui.object.register.ObjectGUI;
import arc.gui.object.register.ObjectGUIRegistry;
import arc.gui.object.register.SystemObjectGUIRegistry;
import arc.mf.client.transferable.TransferableState;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.utils.ListUtil;
import arc.utils.ObjectUtil;
import arc.utils.Transform;
import arc.utils.Transformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.skin.TableColumnHeader;
import javafx.scene.effect.InnerShadow;
import javafx.scene.image.Image;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.util.Callback;

/**
 * Rows hold ListGridEntry wrappers, and every handler receives the wrapped data() value rather
 * than the entry.
 */
public class ListGrid<T> extends TableView<ListGridEntry<T>> {

	/**
	 * Used as the end of the first window when no range has been stored, so a first refresh asks
	 * for entries 0 to 10.
	 */
	public static final int DEFAULT_CURSOR_SIZE = 10;
	public static final int DEFAULT_COLUMN_WIDTH = 100;
	public static final int DEFAULT_MIN_ROW_HEIGHT = 20;

	public static final String LOADING_MESSAGE = "Loading..";
	public static final String FORMATTING_MESSAGE = "Formatting..";
	public static final String EMPTY_MESSAGE = "No results";

	private ListRowStyler _styler;
	private boolean _rowDrag;
	/**
	 * Only read when _start is still -1 at refresh time; once a range is stored it is reused.
	 */
	private int _cursorSize = DEFAULT_CURSOR_SIZE;

	/*
	 * Where the data comes from
	 */
	private DataSource<ListGridEntry<T>> _ds;

	/*
	 * How pagination is handled
	 */
	private ScrollPolicy _scrollPolicy;

	/*
	 * Font size of the list widget
	 */
	private int _fontSize;

	/*
	 * Sort settings. If a sort key is set and the data source is sortable by
	 * column, the key and order are passed to the data source on refresh.
	 */
	private boolean _sortByColumn = true;
	/**
	 * When non-null and the source is a SortableByColumn, refreshList passes this key and
	 * _sortOrder to it before each load; a null key leaves the source's sort as it was.
	 */
	private Object _sortKey;
	private Object _lastSortKey;
	private boolean _sortOrder;
	private Boolean _originalSortOrder;

	/*
	 * List Cursor variables
	 */
	private long _start = -1;
	/**
	 * A _start of -1 means no range has been chosen, and refreshList then uses 0 to _cursorSize; a
	 * range given to refreshList(f, start, end) stays in place for later refreshes.
	 */
	private long _end = -1;
	private long _total = 0;

	/*
	 * Loading & Empty messages.
	 */
	private Node _loading = new Label(LOADING_MESSAGE);
	/**
	 * Shown at construction, by setEmptyMessage, when a REPLACE load brings null entries, and
	 * again after each load answer.
	 */
	private Node _empty = new Label(EMPTY_MESSAGE);

	// show a 'Loading' indicator when refreshing
	private Timer _clearTableTimer;

	/**
	 * Set only by addDropHandler, which also installs the drag handlers that use it.
	 */
	private DropHandler _dh;
	private ListGridRowDoubleClickHandler<T> _doubleClickHandler;

	/**
	 * Index i here and in getColumns() describe the same column while changes go through add,
	 * setAll, remove and clearColumnDefn; a header drag reorders getColumns() alone. Null until a
	 * column is added and after clearing.
	 */
	private List<ListGridColumn<T>> _cols;
	private SelectionHandler<T> _sh;
	private ListGridRowClickHandler<T> _ch;
	private ObjectGUIRegistry _ogr;
	/**
	 * Kept so a later setRowContextMenuHandler can remove this handler before installing another.
	 */
	private EventHandler<ContextMenuEvent> _h;

	public ListGrid() {
		// No data source here: refreshList calls _ds.load, so setData or the other constructor
		// must supply one before a refresh.
		this(null, ScrollPolicy.AUTO);
	}

	public ListGrid(DataSource<ListGridEntry<T>> ds, ScrollPolicy sp) {

		_ds = ds;

		_scrollPolicy = sp;

		setEmpty();

		// The registry supplies drag images; setObjectRegistry can replace it, and a null registry
		// makes drags fall back to row snapshots.
		_ogr = SystemObjectGUIRegistry.get();

		// Each row gets its own double-click and drag handlers so the handler knows which row the
		// event came from.
		setRowFactory(new Callback<TableView<ListGridEntry<T>>, TableRow<ListGridEntry<T>>>() {

			@Override
			public TableRow<ListGridEntry<T>> call(TableView<ListGridEntry<T>> param) {

				final TableRow<ListGridEntry<T>> row = new TableRow<ListGridEntry<T>>();

				row.setOnMouseClicked(new EventHandler<MouseEvent>() {

					@Override
					public void handle(final MouseEvent event) {

						// The field is read when the event fires, so a handler set after the rows
						// were built still takes effect.
						if (_doubleClickHandler == null) {
							return;
						}

						// Filler rows below the data are empty and have no item, so double-clicks
						// on them are ignored.
						if (event.getClickCount() == 2 && !row.isEmpty()) {
							final ListGridEntry<T> o = row.getItem();
							if (o == null) {
								return;
							}

							ThrowableUtil.runWithError("Row clicked in ListGrid", new RunnableWithError() {

								@Override
								public void run() throws Throwable {
									_doubleClickHandler.doubleClicked(o.data(), event);
								}
							});
						}
					}
				});

				row.setOnDragDetected(new EventHandler<MouseEvent>() {

					@Override
					public void handle(final MouseEvent event) {

						if (!_rowDrag) {
							return;
						}

						ThrowableUtil.runWithError("Initiating drag from list", new RunnableWithError() {

							@Override
							public void run() throws Throwable {

								// The drag carries the whole selection, not just the row under the
								// pointer; with nothing selected no drag starts.
								final TransferableState ts = stateForSelection();
								if (ts == null) {
									return;
								}

								// The payload is the string form of the TransferableState built
								// from the selected items.
								Dragboard db = row.startDragAndDrop(TransferMode.MOVE);
								db.setDragView(dragImage(row));

								ClipboardContent cc = new ClipboardContent();
								cc.putString(ts.toString());
								db.setContent(cc);

								event.consume();

							}
						});
					}
				});

				return row;
			}
		});

		setupRowClickHandler();
		setupSelectHandler();
	}

	/**
	 * Gives the registry's ObjectGUI for the object, or null when there is no registry or it has
	 * none for that object.
	 */
	private ObjectGUI objectGUI(final Object o) {
		if (_ogr != null) {
			ObjectGUI og = _ogr.guiFor(o);
			if (og != null) {
				return og;
			}
		}
		return null;
	}

	/**
	 * Falls back to a snapshot of the row when it has no item or no ObjectGUI; otherwise uses the
	 * GUI's drag widget, or a label of its idToString value when that widget is null.
	 */
	private Image dragImage(final TableRow<ListGridEntry<T>> row) throws Throwable {

		final ListGridEntry<T> e = row.getItem();
		if (e == null) {
			return row.snapshot(null, null);
		}

		final Object data = e.data();
		final ObjectGUI og = objectGUI(data);

		if (og == null) {
			return row.snapshot(null, null);
		}
		DragWidget tw = og.dragWidget(data);

		if (tw == null) {
			String id = og.idToString(data);
			tw = new DragWidget(null, new Label(id));
		}

		return tw.widget();
	}

	/**
	 * Null entries in the selection map to null items; an empty selection gives null, which stops
	 * the drag.
	 */
	private TransferableState stateForSelection() throws Throwable {

		final List<ListGridEntry<T>> selection = this.getSelectionModel().getSelectedItems();
		if (ListUtil.isEmpty(selection)) {
			return null;
		}

		List<T> items = Transform.transform(selection, new Transformer<ListGridEntry<T>, T>() {

			@Override
			public T transform(ListGridEntry<T> input) throws Throwable {

				if (input == null) {
					return null;
				}
				return input.data();
			}
		});

		return TransferableState.stateForCollection(items);
	}

	private void setEmpty() {
		this.placeholderProperty().set(_empty);
	}

	/**
	 * Called from the load callback after setVisibleData, whose table update is handed to
	 * ApplicationThread.execute.
	 */
	protected void postLoad(long start, long end, long total, List<ListGridEntry<T>> entries) {

	}

	/**
	 * Called after the loading timer is scheduled and before the sort settings and the load
	 * request.
	 */
	protected void preLoad() {

	}

	public void setStyler(final ListRowStyler styler) {
		_styler = styler;
	}

	public void setShowHeader(final boolean show) {

	}

	/**
	 * Only affects a refresh made while no range has been stored.
	 */
	public void setCursorSize(final int pageSize) {
		_cursorSize = pageSize;
	}

	public void setFontSize(final int fs) {
		_fontSize = fs;
	}

	public void setMultiSelect(final boolean multi) {

		this.getSelectionModel().setSelectionMode(multi ? SelectionMode.MULTIPLE : SelectionMode.SINGLE);
	}

	public void setSelectionHandler(final SelectionHandler<T> s) {

		_sh = s;
	}

	/**
	 * On a change, selected() gets the new value before deselected() gets the old one; a change
	 * from or to null calls only one of them.
	 */
	private void setupSelectHandler() {

		this.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<ListGridEntry<T>>() {

					@Override
					public void changed(ObservableValue<? extends ListGridEntry<T>> observable,
							final ListGridEntry<T> oldValue, final ListGridEntry<T> newValue) {

						if (_sh == null) {
							return;
						}

						// Changes between entries that ObjectUtil.equals reports equal are
						// skipped.
						if (ObjectUtil.equals(oldValue, newValue)) {
							return;
						}

						ThrowableUtil.runWithError("Selection handler", new RunnableWithError() {

							@Override
							public void run() throws Throwable {

								if (newValue != null) {
									_sh.selected(newValue.data());
								}

								if (oldValue != null) {
									_sh.deselected(oldValue.data());
								}
							}
						});
					}
				});

	}

	/**
	 * Installed on the whole table, so any click, even on the header or empty space, reports the
	 * currently selected item rather than the item under the pointer, and passes null as the
	 * event.
	 */
	private void setupRowClickHandler() {

		this.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {

				if (_ch == null) {
					return;
				}

				ThrowableUtil.runWithError("ListGrid row clicked", new RunnableWithError() {

					@Override
					public void run() throws Throwable {
						ListGridEntry<T> s = getSelectionModel().getSelectedItem();

						if (s != null) {
							_ch.clicked(s.data(), null);
						}
					}
				});
			}
		});
	}

	public void setRowClickHandler(final ListGridRowClickHandler<T> l) {
		_ch = l;
	}

	public void setRowDoubleClickHandler(final ListGridRowDoubleClickHandler<T> l) {
		_doubleClickHandler = l;
	}

	public List<T> selections() {

		return Transform.transformNE(this.getSelectionModel().getSelectedItems(),
				new Transformer<ListGridEntry<T>, T>() {

					@Override
					public T transform(ListGridEntry<T> input) throws Throwable {

						if (input == null) {
							return null;
						}
						return input.data();
					}
				});
	}
	/**
	 * Keeps at most one handler: the previous one is removed first, and passing null just removes
	 * it.
	 */
	public void setRowContextMenuHandler(final ListGridRowContextMenuHandler<T> l) {

		if (_h != null) {
			removeEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, _h);
			_h = null;
		}

		if (l == null) {
			return;
		}

		_h = new EventHandler<ContextMenuEvent>() {

			@Override
			public void handle(final ContextMenuEvent event) {

				// The selection is read when the menu is requested; the menu is built for the
				// first selected item only.
				final List<T> items = selections();
				if (ListUtil.isEmpty(items)) {
					return;
				}

				ThrowableUtil.runWithError("List grid show menu", new RunnableWithError() {

					@Override
					public void run() throws Throwable {

						l.menu(items.get(0)).then(ContextMenuUtil.show(getScene().getWindow(), event));
					}
				});

			}

		};

		addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, _h);

	}

	public TableRow<T> rowFor(T item) {

		return null;
	}

	/**
	 * Added as an event filter so it runs before the row context-menu handler on this table, and
	 * consuming the event keeps that handler from firing for header clicks. Each call adds another
	 * filter.
	 */
	public void setColumnContextMenuHandler(final ColumnContextMenuHandler<T> h) {
		// A right-click on a column header asks the handler for that column's menu.
		addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, new EventHandler<ContextMenuEvent>() {
			@Override
			public void handle(ContextMenuEvent event) {
				// Walks up from the clicked node to find the header that encloses it.
				for (Object n = event.getTarget(); n instanceof Node; n = ((Node) n).getParent()) {
					if (n instanceof TableColumnHeader) {
						// The header's index in getColumns() picks the ListGridColumn from _cols,
						// relying on both lists being in the same order.
						int i = getColumns().indexOf(((TableColumnHeader) n).getTableColumn());
						if (i >= 0 && _cols != null && i < _cols.size()) {
							event.consume();
							h.show(_cols.get(i), event);
						}
						// The first header found ends the search whether or not a column matched;
						// clicks outside any header pass through untouched.
						return;
					}
				}
			}
		});
	}

	public void setColumnReorderListener(final ListGridColumnReorderListener<T> l) {
		// A header dragged elsewhere gives the table the same columns in a new order; the listener
		// hears which column moved, from where to where (_cols still holds the old order).
		getColumns().addListener(new ListChangeListener<TableColumn<ListGridEntry<T>, ?>>() {
			@Override
			public void onChanged(Change<? extends TableColumn<ListGridEntry<T>, ?>> c) {
				while (c.next()) {
					List<TableColumn<ListGridEntry<T>, ?>> was = new ArrayList<TableColumn<ListGridEntry<T>, ?>>(c.getRemoved());
					List<TableColumn<ListGridEntry<T>, ?>> now = new ArrayList<TableColumn<ListGridEntry<T>, ?>>(getColumns());
					// Only a replacement that keeps the same columns in a different order counts
					// as a move, and _cols must be the same size so its old-order indices line up.
					if (!c.wasReplaced() || _cols == null || _cols.size() != now.size() || was.size() != now.size()
							|| !was.containsAll(now) || was.equals(now)) {
						continue;
					}
					// i is the first position where the old and new orders differ; one exists
					// because the lists differ and have equal length.
					int i = 0;
					while (was.get(i) == now.get(i)) {
						i++;
					}
					// Tests whether the column now at i was pulled leftward from index from. For
					// [A,B,C,D] to [A,D,B,C]: i=1, from=3, and the rebuilt list matches, so f=3,
					// t=1. For [A,B,C,D] to [A,C,D,B]: i=1, from=2, it gives [A,C,B,D], which does
					// not match, so B moved rightward: f=1, t=3.
					int from = was.indexOf(now.get(i));
					List<TableColumn<ListGridEntry<T>, ?>> moved = new ArrayList<TableColumn<ListGridEntry<T>, ?>>(was);
					moved.add(i, moved.remove(from));
					final int f = moved.equals(now) ? from : i;
					final int t = moved.equals(now) ? i : now.indexOf(was.get(i));
					// f is an index in the old order, which _cols still holds.
					final ListGridColumn col = _cols.get(f);
					// The listener runs through ApplicationThread.executeWithErrorAsync instead of
					// inside the change notification.
					ApplicationThread.executeWithErrorAsync("List grid column moved", new RunnableWithError() {
						@Override
						public void run() throws Throwable {
							l.reposition(col, f, t);
						}
					});
				}
			}
		});
	}

	public void setObjectRegistry(ObjectGUIRegistry ogr) {
		_ogr = ogr;
	}

	public void setSelectOnDoubleClick(boolean select) {

	}

	private void setRefreshingIndicator() {

	}

	/**
	 * Puts the empty placeholder back after each load answer, whether or not the loading one was
	 * shown.
	 */
	private void clearRefreshingIndicator() {

		ApplicationThread.execute(new Runnable() {

			@Override
			public void run() {
				placeholderProperty().set(_empty);
			}
		});

	}

	/**
	 * Stores the range so later refreshes without one reuse it.
	 */
	public void refreshList(final Filter f, final long start, final long end) throws Throwable {

		_start = start;
		_end = end;
		refreshList(f, false);

	}

	public void refreshList(final long start, final long end) throws Throwable {

		refreshList(null, start, end);
	}

	public void refreshList() throws Throwable {

		refreshList(null, false);
	}

	public void refreshList(final boolean preservePosition) throws Throwable {

		refreshList(null, preservePosition);

	}

	public void refreshList(final Filter f, final boolean preservePosition) throws Throwable {

		refreshList(f, preservePosition, true);
	}

	public void refreshList(final Filter f, final boolean preservePosition, final boolean async)
			throws Throwable {

		setRefreshingIndicator();
		_total = 0L;

		// Cancelling the earlier refresh's timer, together with the identity check in
		// setBusyLoading, lets only the newest refresh show the loading placeholder.
		if (_clearTableTimer != null) {
			_clearTableTimer.cancel();
		}

		// A new Timer per refresh; after 1000 ms its task calls setBusyLoading, which queues the
		// placeholder change on the application thread.
		final Timer timer = new Timer();
		_clearTableTimer = timer;
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				setBusyLoading(timer);
			}
		}, 1000);

		preLoad();

		if (_ds instanceof SortableByColumn && _sortKey != null) {
			SortableByColumn s = (SortableByColumn) _ds;
			s.setSortKey(_sortKey);
			s.setSortOrder(_sortOrder);
		}

		// First load with no stored range: for the default cursor size this asks for 0 to 10.
		if (_start == -1) {
			_start = 0;
			_end = _cursorSize;
		}

		_ds.load(f, _start, _end, new DataLoadHandler<ListGridEntry<T>>() {

			@Override
			public void loaded(final long start, final long end, final long total,
					final List<ListGridEntry<T>> entries, final DataLoadAction action) {

				clearRefreshingIndicator();
				// A non-null timer means the loading placeholder has not been shown yet. It is
				// cancelled and cleared here so the placeholder is never shown for this load.
				if (_clearTableTimer != null) {
					_clearTableTimer.cancel();
					_clearTableTimer = null;
					// The selection is cleared only on this path; when the loading placeholder was
					// shown, setBusyLoading has already cleared the rows.
					clearKeepHeader(clearSelectionOnRefresh());

				}

				setVisibleData(start, end, total, entries, action);
				postLoad(start, end, total, entries);
			}

			public void updateTotal(final long total) {

			}

		});
	}

	/**
	 * Copies the entries into a new observable list before moving to the application thread.
	 * REPLACE clears the rows and then installs that list as the table's items, or shows the empty
	 * placeholder for null; any other action appends, and null entries add nothing.
	 */
	private void setVisibleData(final long start, final long end, final long total,
			final Collection<ListGridEntry<T>> es, final DataLoadAction action) {

		final ObservableList<ListGridEntry<T>> data;

		if (es == null) {
			data = null;
		} else {
			data = FXCollections.observableArrayList(es);
		}

		ApplicationThread.execute(new Runnable() {

			@Override
			public void run() {
				if (action == DataLoadAction.REPLACE) {
					getItems().clear();
					if (data == null) {
						setEmpty();
					} else {
						setItems(data);
					}
				} else if (data != null) {
					getItems().addAll(data);
				}

			}
		});

	}

	/**
	 * Local data set
	 */
	public void setData(final List<ListGridEntry<T>> es) throws Throwable {

		setData(es, false);
	}

	/**
	 * Replaces any existing source with a LocalDataSource over the list and refreshes with
	 * preservePosition true, so a stored range is kept.
	 */
	public void setData(final List<ListGridEntry<T>> es, final boolean async) throws Throwable {

		_ds = new LocalDataSource<ListGridEntry<T>>(es);
		refreshList(null, true, async);
	}

	private boolean clearSelectionOnRefresh() {
		return true;
	}

	private void clearKeepHeader(final boolean clear) {

		if (clear) {
			ApplicationThread.execute(new Runnable() {

				@Override
				public void run() {
					clearSelections();
				}
			});
		}

	}

	/**
	 * Acts only while the timer is still the refresh's: an answer that came in first, even one
	 * queued before, or a later refresh, has cleared or replaced it.
	 */
	private void setBusyLoading(final Timer timer) {

		ApplicationThread.execute(new Runnable() {

			@Override
			public void run() {
				if (_clearTableTimer != timer) {
					return;
				}
				// Clearing the field tells a later load callback that the placeholder was already
				// shown, so it skips its own selection clearing.
				_clearTableTimer = null;
				timer.cancel();
				placeholderProperty().set(_loading);
				getItems().clear();

			}
		});

	}

	public void clear() throws Throwable {

		setData(null);

	}

	public void clearSelections() {

		this.getSelectionModel().clearSelection();
	}

	public void deselect(final List<? extends T> items, final boolean b) {
	}

	public void visit(final ListGridRowVisitor<T> visitor) {

	}

	public void select(final List<? extends T> items, final boolean add, final boolean b) {

	}

	public void select(final int i, final boolean add, final boolean b) {

	}

	/*
	 * Setting the loading/placeholder message for this list
	 */
	public void setLoadingMessage(final Node message) {

		// Takes effect the next time the loading placeholder is shown; unlike setEmptyMessage it
		// is not installed now.
		_loading = message;
	}

	/*
	 * Setting the "No results" / empty message for this list
	 */
	public void setEmptyMessage(final Node message) {

		_empty = message;
		setEmpty();
	}

	public ListGridColumn<T> addColumnDefn(final Object key, final String title) {

		return addColumnDefn(key, title, null);
	}

	public ListGridColumn<T> addColumnDefn(final Object key, final String title,
			final String description) {

		// The default formatter shows the value's toString as Text, or an empty string for null.
		return addColumnDefn(key, title, description, new WidgetFormatter<Object, T>() {

			@Override
			public Node format(Object context, final Object data) {

				String t = data == null ? "" : data.toString();
				return new Text(t);
			}

		});
	}

	public ListGridColumn<T> addColumnDefn(final Object key, final String title,
			final String description, final WidgetFormatter<Object, T> formatter) {

		// A width of 0 leaves the TableView's default width, since convert only applies widths
		// above zero.
		return addColumnDefn(key, title, description, formatter, 0);
	}

	public ListGridColumn<T> addColumnDefn(final Object key, final String title,
			final String description, final WidgetFormatter<Object, T> formatter,
			final double width) {

		ListGridColumn<T> tc = new ListGridColumn<T>(key, title, description, formatter);
		tc.setWidth(width);
		return add(tc);
	}

	/**
	 * Appends to _cols and getColumns() together so their indices stay matched.
	 */
	public ListGridColumn<T> add(final ListGridColumn<T> c) {
		if (_cols == null) {
			_cols = new ArrayList<ListGridColumn<T>>();
		}

		_cols.add(c);
		this.getColumns().add(convert(c));

		return c;
	}

	/**
	 * The header shows c.title() as its graphic, built-in sorting is off, and a non-null
	 * description adds a tooltip to that title node.
	 */
	private TableColumn<ListGridEntry<T>, Node> convert(final ListGridColumn<T> c) {

		TableColumn<ListGridEntry<T>, Node> tc = new TableColumn<ListGridEntry<T>, Node>();
		tc.setGraphic(c.title());
		tc.setSortable(false);

		double w = c.width();
		if (w > 0) {
			tc.setPrefWidth(w);
		}

		if (c.description() != null) {
			TooltipUtil.install(c.title(), c.description());
		}

		tc.setCellValueFactory(
				new Callback<TableColumn.CellDataFeatures<ListGridEntry<T>, Node>, ObservableValue<Node>>() {

					public ObservableValue<Node> call(
							final TableColumn.CellDataFeatures<ListGridEntry<T>, Node> param) {

						if (param == null) {
							return null;
						}

						final ListGridEntry<T> t = param.getValue();
						if (t == null) {
							return null;
						}

						// The entry's value for the column key is shown as is when it is a Node;
						// other non-null values go through c.format with a null context, and null
						// leaves the cell blank.
						Object o = t.value(c.key());
						Node n = null;
						if (o instanceof Node) {
							n = (Node) o;
						} else if (o != null) {
							n = c.format(null, o);
						}

						ObservableValue<Node> p = new ReadOnlyObjectWrapper<Node>(n);

						return p;
					}
				});

		tc.setCellFactory(new Callback<TableColumn<ListGridEntry<T>, Node>, TableCell<ListGridEntry<T>, Node>>() {

			public TableCell<ListGridEntry<T>, Node> call(
					final TableColumn<ListGridEntry<T>, Node> param) {

				return new TableCell<ListGridEntry<T>, Node>() {

					protected void updateItem(final Node item, final boolean empty) {

						super.updateItem(item, empty);

						// Text is always cleared so only the graphic shows; filler and null cells
						// lose any graphic from earlier reuse.
						setText(null);

						if (item == null || empty) {

							setGraphic(null);
						} else {

							setPadding(new Insets(0, 2, 0, 2));

							setGraphic(item);
						}
					}
				};

			}
		});

		return tc;
	}

	/**
	 * A null handler is ignored and the current one kept; each call replaces the drag-over,
	 * drag-exit and drop handlers.
	 */
	public void addDropHandler(final DropHandler dh) {

		if (dh == null) {
			return;
		}

		_dh = dh;

		this.setOnDragOver(new EventHandler<DragEvent>() {

			public void handle(final DragEvent event) {

				ThrowableUtil.runWithError("Dragged", new RunnableWithError() {

					@Override
					public void run() throws Throwable {
						handleDragOver(event);

					}
				});
			}
		});

		this.setOnDragExited(new EventHandler<DragEvent>() {

			@Override
			public void handle(final DragEvent event) {
				handleDragExit(event);

			}
		});

		this.setOnDragDropped(new EventHandler<DragEvent>() {

			@Override
			public void handle(final DragEvent event) {

				ThrowableUtil.runWithError("Dropped", new RunnableWithError() {

					@Override
					public void run() throws Throwable {
						handleDrop(event);

					}
				});

			}
		});
	}

	/**
	 * Removes the drag-over highlight and hands every dragged object to the handler.
	 */
	private void handleDrop(final DragEvent event) throws Throwable {

		this.setEffect(null);

		final Dragboard db = event.getDragboard();
		final List<Object> os = DragAndDropUtil.objects(db);

		_dh.drop(this, os, new DropListener() {

			@Override
			public void dropped(final DropCheck dc) {

			}
		});
	}

	private void handleDragExit(final DragEvent event) {

		this.setEffect(null);
	}

	/**
	 * Only the first dragged object is checked. A "no" answer consumes the event without accepting
	 * a transfer mode, so no drop happens; "yes" gives a green and "maybe" a yellow inner shadow,
	 * and both accept COPY.
	 */
	private void handleDragOver(final DragEvent event) throws Throwable {
		final Dragboard db = event.getDragboard();
		final List<Object> os = DragAndDropUtil.objects(db);

		// With no objects the event is left unaccepted and unconsumed.
		if (ListUtil.isEmpty(os)) {
			return;
		}

		DropCheck dc = _dh.checkCanDrop(os.get(0));

		if (dc.canDrop().no()) {
			event.consume();
			return;
		}

		Color c = Color.GREEN;

		if (dc.canDrop().maybe()) {
			c = Color.YELLOW;
		}

		event.acceptTransferModes(TransferMode.COPY);

		final InnerShadow innerShadow = new InnerShadow();
		innerShadow.setOffsetX(4.0f);
		innerShadow.setOffsetY(4.0f);
		innerShadow.setColor(c);

		this.setEffect(innerShadow);
	}

	/**
	 * Returns the field itself, possibly null; editing it does not change getColumns().
	 */
	public List<ListGridColumn<T>> getGridColumns() {
		return _cols;
	}

	/**
	 * Keeps the caller's list as _cols, so later add and remove calls change that list; an empty
	 * or null list clears both.
	 */
	public void setAll(final List<ListGridColumn<T>> cols) {

		if (ListUtil.isEmpty(cols)) {
			_cols = null;
			this.getColumns().clear();
		} else {

			_cols = cols;
			this.getColumns().setAll(Transform.transformNE(cols,
					new Transformer<ListGridColumn<T>, TableColumn<ListGridEntry<T>, Node>>() {

						@Override
						public TableColumn<ListGridEntry<T>, Node> transform(
								final ListGridColumn<T> input) throws Throwable {

							return convert(input);
						}
					}));
		}

	}

	public void clearColumnDefn() {
		_cols = null;
		this.getColumns().clear();
	}

	/**
	 * Removes by the _cols index from both lists, relying on their matching order.
	 */
	public void remove(final ListGridColumn<T> col) {

		if (_cols == null) {
			return;
		}

		int i = _cols.indexOf(col);
		if (i == -1) {
			return;
		}

		_cols.remove(i);
		this.getColumns().remove(i);
	}

	/**
	 * The bound is checked against getColumns() only; _cols is read at the same index.
	 */
	public void setColumnWidth(final int i, final int w) {

		if (i >= this.getColumns().size()) {
			return;
		}

		ListGridColumn<T> c = _cols.get(i);
		c.setWidth(w);

		this.getColumns().get(i).setPrefWidth(w);
	}

	public void setRowDrag(final boolean rowDrag) {

		_rowDrag = rowDrag;
	}

	/**
	 * Called with the column whose header was right-clicked and the event, already consumed.
	 */
	public interface ColumnContextMenuHandler<T> {
		void show(ListGridColumn<T> column, ContextMenuEvent event);
	}
}
