/*
 * Builds a side panel that turns a namespace, a free-text term, a deep-search toggle and the
 * fields of a chosen saved search into one query string. setNamespace resolves the saved searches
 * for a namespace and fills the combo box. Picking a search resolves its items and builds one
 * field view per item into a buffer, which then replaces the scroll area's contents. Each
 * SearchFilter is cached per SearchRef in _filters, and _currentFilters holds the filters of the
 * searches now in the menu. Changes go through notifyOfValueChanged, which pushes the other
 * filters' terms to each filter, refreshes the text-completion query and calls listeners, unless
 * _bulkUpdate is set.
 */
package arc.gui.jfx.query;

import arc.exception.ThrowableUtil;
import arc.gui.jfx.colour.NiceColours;
import arc.gui.jfx.widget.util.DecorationUtil;
import arc.gui.util.Callback;
import arc.mf.client.future.FutureGuiResult;
import arc.mf.model.asset.filter.AssetQueryFilter;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.NamespaceTreeNode;
import arc.mf.model.asset.search.Search;
import arc.mf.model.asset.search.SearchItem;
import arc.mf.model.asset.search.SearchRef;
import arc.mf.model.asset.search.SearchSet;
import arc.mf.model.asset.search.SearchSetRef;
import arc.mf.widgets.asset.data.AssetTextSuggestDataSource;
import arc.mf.widgets.search.SearchFilter;
import arc.mf.widgets.search.fields.Field;
import arc.mf.widgets.search.fields.FieldView;
import arc.mf.widgets.search.fields.FieldViewFactory;
import arc.mf.widgets.search.fields.FieldViewFactoryRegistry;
import arc.mf.xml.defn.Node;
import arc.utils.ListUtil;
import arc.utils.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * Search Panel used in Query View.
 */
public class SearchPanel extends VBox {

    /**
     * Preferred width in pixels of the child widgets; the panel itself takes ten more to leave
     * room for the scrollbar.
     */
    private static final int WIDTH = 230;

    /**
     * Namespace of the first generation passed to setNamespace; while it is null, nsQuery returns
     * null and query leaves the namespace term out.
     */
    private NamespaceRef _ns;

    /**
     * When true, nsQuery uses ">=" rather than "=", so the query also matches child namespaces.
     */
    private boolean _deep;

    private CheckBox _deepCB;

    private ComboBox<SearchRef> _searches;

    private TextSearch _textSearch;

    private VBox _searchWidgetContainer;

    private VBox _searchWidgetBuffer;

    /**
     * Filters of the searches in the current menu; null before a non-empty menu is set and again
     * after clearSearchMenu.
     */
    private Set<SearchFilter> _currentFilters;

    /**
     * Filters cached by search, so choosing the same search again reuses its filter after clearing
     * it.
     */
    private Map<SearchRef, SearchFilter> _filters;

    /**
     * Filter of the most recently chosen search; createFieldView adds each built field to it.
     */
    private SearchFilter _currentFilter;

    /**
     * The same object is handed to the suggestion source, so setting its query here scopes the
     * completions to the current search.
     */
    private AssetQueryFilter _filterForTextCompletion;

    private List<Callback<SearchPanel>> _valueChangedListeners;

    private Button _clear;

    /**
     * Field views of the loaded search; null when the search has no items, in which case
     * clearCurrentSearch does nothing.
     */
    private Collection<FieldView> _fieldWidgets;

    /**
     * While true, notifyOfValueChanged returns at once, so a batch of changes ends with a single
     * notification.
     */
    private boolean _bulkUpdate;

    /**
     * Bumped by each loadSearch; a resolved search whose number no longer matches this is dropped.
     */
    private int _loadSeq;

    public SearchPanel() throws Throwable {
        super(10);
        setPrefWidth(WIDTH + 10); // need extra space for scrollbar
        setMaxWidth(Region.USE_PREF_SIZE); // Forces the panel edge to be
        // static.
        setMinWidth(Region.USE_PREF_SIZE);
        setPadding(new Insets(5));
        _filters = new HashMap<SearchRef, SearchFilter>();
        _filterForTextCompletion = new AssetQueryFilter();
        // The text search box and the menu box are added before the scroll area, so they sit above
        // it in this VBox.
        initSearchSearch();
        searchWidgetContainer();
    }

    /**
     * Builds the widget for one search item from its definition and operator. An item with no
     * matching factory is skipped and adds no field to the filter. The item's value follows the
     * field's value through the listener. The field joins _currentFilter, so this must run after
     * loadSearch has set that filter.
     */
    private void createFieldView(final SearchItem si) throws Throwable {

        Node node = si.definition();
        FieldViewFactory fieldViewFactory = FieldViewFactoryRegistry.findMatchingFactory(node, si.operator());

        if (fieldViewFactory == null) {
            /*
             * We don't have a suitable field view factory.
             */
            return;
        }
        final FieldView fieldView = fieldViewFactory.create(node, si.value());
        _fieldWidgets.add(fieldView);

        String l = si.label();
        if (l != null) {
            fieldView.setLabel(l);
        }
        Field field = fieldView.field();
        field.addValueChangedListener(new Callback<Field>() {

            @Override
            public void execute(Field f) throws Throwable {

                // Keeps the search item's stored value in step with what the user enters.
                si.setValue(f.value());
            }
        });

        _currentFilter.addField(fieldView.field());
        _searchWidgetBuffer.getChildren().add(fieldView);
        fieldView.setPrefWidth(WIDTH);
        fieldView.setOwner(this);
    }

    /**
     * Field views are gathered in a fresh buffer that is not yet on screen, so the visible
     * container is swapped only once, in endWidgetLoad.
     */
    private void startWidgetLoad() {
        _searchWidgetBuffer = new VBox(10);
        _searchWidgetBuffer.setPadding(new Insets(10, 10, 0, 10));
        VBox.setVgrow(_searchWidgetBuffer, Priority.ALWAYS);
    }

    private void endWidgetLoad() {
        // Clearing first leaves only the new buffer on screen.
        _searchWidgetContainer.getChildren().clear();
        _searchWidgetContainer.getChildren().add(_searchWidgetBuffer);
    }

    private void searchWidgetContainer() {
        _searchWidgetContainer = new VBox(10);

        ScrollPane sp = new ScrollPane(_searchWidgetContainer);
        sp.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
        sp.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);
        DecorationUtil.setBackgroundColour(sp, NiceColours.WHITE);
        DecorationUtil.setBorderColour(sp, NiceColours.GREY_666, 1, 3);
        // A large preferred height lets the scroll area take all the space left below the two
        // boxes above it.
        sp.setPrefHeight(1500); // just go for as big as possible
        VBox.setVgrow(_searchWidgetContainer, Priority.ALWAYS);
        getChildren().add(sp);
    }

    private void initSearchSearch() throws Throwable {
        VBox b;
        b = new VBox(10);
        DecorationUtil.setBackgroundColour(b, NiceColours.WHITE);
        DecorationUtil.setBorderColour(b, NiceColours.BLACK, 1, 3);
        b.getChildren().add(setupTextSearch());
        b.getChildren().add(setupDeepToggle());
        b.setPadding(new Insets(10));
        getChildren().add(b);

        b = new VBox(10);
        b.setPadding(new Insets(10));
        DecorationUtil.setBackgroundColour(b, NiceColours.WHITE);
        DecorationUtil.setBorderColour(b, NiceColours.BLACK, 1, 3);
        _clear = new Button("Clear");
        _clear.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {

                clearCurrentSearch();
            }
        });
        // Starts disabled; updateClearButton and the filter listener enable it once the current
        // filter has a value.
        _clear.disableProperty().set(true);
        _clear.setMinWidth(55);
        HBox hb = new HBox(5);
        hb.getChildren().addAll(setupSearchMenu(), _clear);
        b.getChildren().add(hb);
        getChildren().add(b);
    }

    /**
     * Does nothing when no search with fields is loaded. Any notifications that reach
     * notifyOfValueChanged while the fields are cleared are skipped, and one notification follows
     * the loop.
     */
    private void clearCurrentSearch() {

        if (_fieldWidgets != null) {
            ThrowableUtil.runWithError("Clearing search", new ThrowableUtil.RunnableWithError() {

                @Override
                public void run() throws Throwable {

                    _bulkUpdate = true;
                    for (FieldView f : _fieldWidgets) {
                        f.clearValue();
                    }
                    _bulkUpdate = false;
                    notifyOfValueChanged();
                }
            });
        }
    }

    private javafx.scene.Node setupDeepToggle() {

        _deepCB = new CheckBox();
        _deepCB.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {

                ThrowableUtil.runWithError("Setting deep search", new ThrowableUtil.RunnableWithError() {

                    @Override
                    public void run() throws Throwable {

                        // setDeepSearch ignores a value equal to the current one, so repeated
                        // clicks with no change send no notification.
                        setDeepSearch(_deepCB.isSelected());
                    }
                });
            }
        });

        Text t = new Text("Include child collections:");
        HBox b = new HBox(5, t, _deepCB);
        b.setAlignment(Pos.CENTER_RIGHT);
        b.setPrefWidth(WIDTH);
        return b;
    }

    private javafx.scene.Node setupTextSearch() throws Throwable {

        // The suggestion source gets _filterForTextCompletion, whose query notifyOfValueChanged
        // keeps updated.
        _textSearch = new TextSearch(new AssetTextSuggestDataSource(_filterForTextCompletion));

        _textSearch.setPrefWidth(WIDTH);
        _textSearch.addListener(new TextSearchListener() {

            @Override
            public void search(TextSearch ts) throws Throwable {

                // A submitted search and a cleared text both rebuild the queries and notify
                // listeners in the same way.
                notifyOfValueChanged();
            }

            @Override
            public void clear() throws Throwable {

                notifyOfValueChanged();

            }

        });
        return _textSearch;
    }

    private javafx.scene.Node setupSearchMenu() {

        _searches = new ComboBox<SearchRef>();

        _searches.setPrefWidth(WIDTH);
        // Each cell shows the search ref's toString. An empty cell clears its text and graphic, so
        // a reused cell does not keep an old label.
        javafx.util.Callback<ListView<SearchRef>, ListCell<SearchRef>> cf = new javafx.util.Callback<ListView<SearchRef>, ListCell<SearchRef>>() {

            @Override
            public ListCell<SearchRef> call(ListView<SearchRef> param) {

                return new ListCell<SearchRef>() {

                    @Override
                    public void updateItem(SearchRef s, boolean empty) {

                        super.updateItem(s, empty);
                        setGraphic(null);
                        if ((s != null) && !empty) {
                            setText(s.toString());
                        } else {
                            setText(null);
                        }
                    }
                };
            }
        };
        _searches.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {

                // A null value, for example after the items are cleared, empties the field area
                // instead of loading a search.
                Object r = _searches.getValue();
                if ((r != null) && (r instanceof SearchRef)) {
                    loadSearch((SearchRef) r);
                } else {
                    clearSearch();
                }
            }
        });

        _searches.setCellFactory(cf);
        _searches.setPromptText("Select a search");
        return _searches;

    }

    /**
     * Takes a new sequence number and prepares the filter at once, then resolves the search
     * asynchronously. Example: picking A and then B sets _loadSeq to 1 and then 2. If A's result
     * arrives after that, its seq of 1 differs from 2 and the result is discarded.
     */
    private void loadSearch(final SearchRef sr) {

        final int seq = ++_loadSeq;
        _currentFilter = makeFilter(sr);

        sr.resolveInFuture().then(new FutureGuiResult<Search>() {

            @Override
            public void guiResult(Search r) throws Throwable {

                if (seq != _loadSeq) {
                    return;
                }
                List<SearchItem> items = r.searchItems();
                // The old widgets are removed even when the new search has no items.
                _searchWidgetContainer.getChildren().clear();
                if (ListUtil.isNotEmpty(items)) {
                    _fieldWidgets = new ArrayList<FieldView>(items.size());
                    startWidgetLoad();
                    for (SearchItem item : items) {
                        createFieldView(item);
                    }
                    endWidgetLoad();
                } else {
                    _fieldWidgets = null;
                }
                // Relies on _currentFilter having been set by loadSearch before the resolve.
                updateClearButton();

            };
        });
    }

    private void updateClearButton() {

        _clear.disableProperty().set(!_currentFilter.hasValue());
    }

    /**
     * Only the first generation decides the namespace. An empty list, or a namespace with the same
     * path as the current one, returns without doing anything. The full list builds the
     * SearchSetRef. When it resolves, the searches fill the menu or clear it, and listeners are
     * notified in both cases.
     */
    public void setNamespace(List<NamespaceTreeNode> generations) throws Throwable {

        if (ListUtil.isEmpty(generations)) {
            return;
        }

        NamespaceRef ns = generations.get(0).namespace();

        if ((_ns != null) && ns.path().equals(_ns.path())) {
            return;
        }

        // Set before the resolve, so any query built from now on already uses the new namespace
        // term.
        _ns = ns;

        SearchSetRef qsr = new SearchSetRef(generations);
        qsr.resolveInFuture().then(new FutureGuiResult<SearchSet>() {

            @Override
            public void guiResult(SearchSet r) throws Throwable {

                List<SearchRef> searches = null;
                if (r != null) {
                    searches = r.searches();
                }
                if (ListUtil.isEmpty(searches)) {
                    clearSearchMenu();
                } else {
                    setSearchMenu(searches);
                }
                notifyOfValueChanged();
            }
        });

    }

    /**
     * Gives each current filter the query it sits within: the namespace term, the text term when
     * text is present, and the non-blank terms of every other filter, joined with " and ".
     * Example: with namespace term N, no text, and filters A (term a) and B (term b), A receives
     * "N and b" and B receives "N and a". The identity check leaves out a filter's own term.
     */
    private void updateExternalFilterQuery() {

        String n = nsQuery();

        String t = textQuery();

        String w;
        if (t == null) {
            w = n;
        } else {
            w = n + " and " + t;
        }
        if (_currentFilters != null) {
            for (SearchFilter f : _currentFilters) {

                /*
                 * Include the query from other filters in the external
                 * query.
                 */

                String w2 = w;
                for (SearchFilter f2 : _currentFilters) {
                    if (f == f2) {
                        continue;
                    }
                    // Blank or null terms from other filters are skipped.
                    String w3 = f2.selectedValueQuery();
                    if (!StringUtil.isEmptyOrNullOrWhitespace(w3)) {
                        w2 = w2 + " and " + w3;
                    }
                }
                f.onExternalFilterChanged(w2);
            }
        }
    }

    /**
     * Only searches that already have a filter in _filters contribute to _currentFilters here; the
     * others get theirs when loadSearch calls makeFilter. Setting the combo value to the first
     * search fires its action handler, which loads that search.
     */
    private void setSearchMenu(List<SearchRef> searches) {

        _searches.getItems().clear();
        _searches.getItems().addAll(searches);
        _searches.setPromptText("select a search");

        /*
         * Store the filters.
         */
        _currentFilters = new HashSet<SearchFilter>();
        for (SearchRef sr : searches) {
            SearchFilter f = _filters.get(sr);
            if (f != null) {
                _currentFilters.add(f);
            }
        }

        if (searches.size() >= 1) {
            /*
             * Select the first available search.
             */
            SearchRef s = searches.get(0);
            _searches.setValue(s);
        }
    }

    /**
     * Returns the cached filter for the search after clearing its previous selections. Otherwise
     * it creates a filter whose listener updates the Clear button and notifies, then caches it and
     * adds it to _currentFilters. The external queries are refreshed at the end so the filter sees
     * the current namespace, text and other filters.
     */
    private SearchFilter makeFilter(SearchRef s) {

        SearchFilter f = _filters.get(s);
        if (f == null) {
            f = new SearchFilter();
            f.addValueChangedListener(new Callback<SearchFilter>() {

                @Override
                public void execute(SearchFilter f) throws Throwable {

                    // Uses the listener's own argument, which is the filter that changed.
                    _clear.disableProperty().set(!f.hasValue());
                    notifyOfValueChanged();
                }
            });
            _filters.put(s, f);
            _currentFilters.add(f);
        } else {
            f.clear();
        }
        updateExternalFilterQuery();
        return f;

    }

    private void clearSearchMenu() throws Throwable {

        _searches.getItems().clear();
        _searches.setPromptText("no searches available");
        // The filters of the searches left behind no longer apply.
        _currentFilters = null;

        // Notifications triggered while the field area is cleared are skipped; the one after this
        // block reports the change.
        _bulkUpdate = true;
        clearSearch();
        _bulkUpdate = false;

        notifyOfValueChanged();
    }

    /**
     * Only removes the widgets; _fieldWidgets and the filter values are left as they are.
     */
    private void clearSearch() {

        _searchWidgetContainer.getChildren().clear();
    }

    public boolean deepSearch() {
        return _deep;
    }

    /**
     * Returns without notifying when the value is unchanged. Otherwise the next query uses the
     * other namespace operator.
     */
    public void setDeepSearch(boolean on) throws Throwable {

        if (_deep == on) {
            return;
        }

        _deep = on;
        notifyOfValueChanged();
    }

    /**
     * The list is created on the first add. Duplicates are kept, so a listener added twice is
     * called twice.
     */
    public void addValueChangedListener(Callback<SearchPanel> l) {

        if (_valueChangedListeners == null) {
            _valueChangedListeners = new ArrayList<Callback<SearchPanel>>();
        }
        _valueChangedListeners.add(l);
    }

    public void removeValueChangedListener(Callback<SearchPanel> l) {

        if (_valueChangedListeners == null) {
            return;
        }
        // List.remove removes only the first matching entry.
        _valueChangedListeners.remove(l);
    }

    /**
     * Runs in a fixed order: the filters' external queries first, then the completion query, built
     * without the text term, then each listener in the order it was added. A listener that throws
     * stops the listeners after it, because the exception propagates.
     */
    private void notifyOfValueChanged() throws Throwable {

        if (_bulkUpdate) {
            return;
        }

        updateExternalFilterQuery();
        _filterForTextCompletion.setQuery(query(false));
        if (_valueChangedListeners == null) {
            return;
        }
        for (Callback<SearchPanel> l : _valueChangedListeners) {
            l.execute(this);
        }
    }

    private String nsQuery() {

        if (_ns == null) {
            return null;
        }
        // Example: for path a/b, deep off gives "namespace = 'a/b'" and deep on gives "namespace
        // >= 'a/b'". Single quotes in the path are escaped.
        return "namespace " + (_deep ? ">= '" : "= '") + StringUtil.escapeSingleQuotes(_ns.path()) + "'";
    }

    /**
     * Joins the namespace term, each filter's selected values and, if asked, the text term with "
     * and ". Filters with no selection add nothing, nor does the namespace before one is chosen.
     */
    private String query(boolean includeText) {

        String ns = nsQuery();
        StringBuilder query = new StringBuilder(ns == null ? "" : ns);
        if (_currentFilters != null) {
            for (SearchFilter f : _currentFilters) {
                String w = f.selectedValueQuery();
                // Only null terms are skipped here.
                if (w != null) {
                    // The length check keeps a leading " and " out when there is no namespace
                    // term.
                    query.append(query.length() == 0 ? w : " and " + w);
                }
            }
        }
        if (includeText) {
            String w = textQuery();
            if (w != null) {
                query.append(query.length() == 0 ? w : " and " + w);
            }
        }
        return query.toString();
    }

    public String query() {

        return query(true);
    }

    /**
     * Returns null for blank text so callers leave the text term out. The text is matched against
     * mtext, ntext, atext, dtext and ctext through the configured where clause (which quotes the
     * raw text itself), and against the name by exact, case-insensitive equality, for which double
     * quotes are escaped first, then single quotes.
     */
    private String textQuery() {

        String w = _textSearch.text();
        if (StringUtil.isEmptyOrNullOrWhitespace(w)) {
            return null;
        }
        String w2 = _textSearch.where(w);
        w = StringUtil.escapeSingleQuotes(StringUtil.escapeDoubleQuotes(w));
        // Example: for text foo and a where clause W, this gives "(mtext W or name =
        // ignore-case('foo') or ntext W or atext W or dtext W or ctext W)".
        String r = "(mtext " + w2 + " or name = ignore-case('" + w + "') or " + "ntext " + w2 + " or " + "atext " + w2
                + " or " + "dtext " + w2 + " or ctext " + w2 + ")";
        return r;
    }

    /**
     * True if the text is not blank or any current filter has a value. The namespace and the deep
     * flag are not counted.
     */
    public boolean hasNonNamespaceFilter() {

        if (!StringUtil.isEmptyOrNullOrWhitespace(_textSearch.text())) {
            return true;
        }
        if (_currentFilters == null) {
            return false;
        }
        for (SearchFilter f : _currentFilters) {
            if (f.hasValue()) {
                return true;
            }
        }
        return false;
    }

}
