/*
 * AssetQueryFilter builds an asset query where-clause from several pieces of state: an optional
 * parent filter, a queryable set that scopes the search, free text with six per-field toggles, a
 * mime type, a fixed base clause and a map of keyed extra clauses. Setters that change
 * query-affecting state go through notifyOfChange, which marks the filter modified and tells
 * registered listeners. The where methods chain private append helpers in a fixed order, each
 * ANDing its piece onto the clause built so far. The state round-trips through save and the
 * XmlDoc.Element constructor. Static members check, once per process, which text indexes exist on
 * the server and can switch off the text searches that lack one.
 */
package arc.mf.model.asset.filter;

import arc.mf.client.HasServerRoute;
import arc.mf.client.ServerClient;
import arc.mf.client.ServerRoute;
import arc.mf.client.future.Future;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.StateChangeListener;
import arc.mf.desktop.server.ServiceCall;
import arc.mf.desktop.server.ServiceResponseHandler;
import arc.mf.model.asset.AssetQueryCardinalityResponse;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.asset.QueryableSetOfAssets;
import arc.mf.model.asset.query.AssetQueryClause;
import arc.mf.model.service.ServiceTransform;
import arc.mf.object.persistent.Persist;
import arc.utils.ObjectUtil;
import arc.utils.StringUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;
import arc.xml.XmlWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AssetQueryFilter implements AssetSetFilter, HasSortOrder {

	/**
	 * Key that the one-argument setQuery stores under, so repeated calls replace the same clause
	 * and leave other keyed clauses alone.
	 */
	public static final String DEFAULT_QUERY_KEY = "default";

	/**
	 * Parent filter whose where clause, built with the same includeText flag, starts this filter's
	 * clause.
	 */
	private AssetSetFilter _pf;
	/**
	 * Taken from the container in setContainer when it has a server route, and null otherwise.
	 */
	private ServerRoute _route;
	/**
	 * Scope of the search; when null, no set-of-assets clause is added.
	 */
	private QueryableSetOfAssets _ac;
	private boolean _deepSearch;
	private String _text;
	private SortOrder _sort;
	/**
	 * Fixed clause set only by a constructor; it is ANDed after the text and mime clauses.
	 */
	private String _baseWhere;
	/**
	 * Created lazily by setQuery; when it is null or empty, it adds nothing to the where clause.
	 */
	private Map<String, String> _otherWheres;
	private boolean _searchMeta;
	private boolean _searchName;
	private boolean _searchContent;
	private boolean _searchAnnotations;
	private boolean _searchNameText;
	private boolean _searchDescription;
	private String _mimeType;
	private long _startOffset;
	/**
	 * Set by notifyOfChange and copyFrom, and cleared only through clearModified or
	 * setModified(false).
	 */
	private boolean _modified;

	private List<StateChangeListener> _listeners;

	public AssetQueryFilter() {

		this((String) null);
	}

	/**
	 * All six text toggles start on, so searchTextAll is true and any text becomes one "text
	 * contains" clause until a toggle is turned off; the sort, the parent filter and the keyed
	 * clauses start null.
	 */
	public AssetQueryFilter(String where) {

		_ac = null;
		_deepSearch = true;
		_text = null;
		_startOffset = 0;
		_listeners = null;
		_baseWhere = where;

		_searchMeta = true;
		_searchName = true;
		_searchContent = true;
		_searchAnnotations = true;
		_searchNameText = true;
		_searchDescription = true;
		_mimeType = null;
		_modified = false;
	}

	/**
	 * The copy shares the original's set, parent filter and sort objects but gets its own map of
	 * keyed clauses; listeners and the server route are not carried over.
	 */
	public AssetQueryFilter duplicate() {

		AssetQueryFilter df = new AssetQueryFilter();

		df.copyFrom(this);

		return df;
	}

	protected void copyFrom(AssetQueryFilter of) {

		_ac = of._ac;
		_deepSearch = of._deepSearch;
		_text = of._text;
		_startOffset = of._startOffset;
		_baseWhere = of._baseWhere;
		if (of._otherWheres == null) {
			_otherWheres = null;
		} else {
			_otherWheres = new HashMap<String, String>(of._otherWheres);
		}
		_searchMeta = of._searchMeta;
		_searchName = of._searchName;
		_searchContent = of._searchContent;
		_searchAnnotations = of._searchAnnotations;
		_searchNameText = of._searchNameText;
		_searchDescription = of._searchDescription;
		_mimeType = of._mimeType;
		_sort = of._sort;
		_pf = of._pf;

		// A fresh copy therefore reports modified() as true straight away.
		_modified = true;
	}

	public boolean modified() {

		return _modified;
	}

	public void clearModified() {

		_modified = false;
	}

	public void setModified(boolean modified) {

		_modified = modified;
	}

	public long startOffset() {

		return _startOffset;
	}

	public void setStartOffset(long offset) {

		// The assert is checked only when assertions are enabled; otherwise a negative offset is
		// stored as given.
		assert (offset >= 0);

		_startOffset = offset;
	}

	public boolean haveParentFilter() {

		if (_pf == null) {
			return false;
		}

		return true;
	}

	public AssetSetFilter parentFilter() {

		return _pf;
	}

	public void setParentFilter(AssetSetFilter pf) {

		_pf = pf;
	}

	public boolean haveQueryableSet() {

		if (_ac == null) {
			return false;
		}

		return true;
	}

	public Object container() {

		return _ac;
	}

	/**
	 * Returns false and changes nothing when the container equals the current one. Otherwise the
	 * route is refreshed, and a container that is not a QueryableSetOfAssets clears the scope;
	 * both paths go through setAssets.
	 */
	public boolean setContainer(Object container) throws Throwable {

		if (ObjectUtil.equals(_ac, container)) {
			return false;
		}

		if (container instanceof HasServerRoute) {
			_route = ((HasServerRoute) container).serverRoute();
		} else {
			_route = null;
		}

		if (container instanceof QueryableSetOfAssets) {
			setAssets((QueryableSetOfAssets) container);
		} else {
			setAssets(null);
		}

		return true;
	}

	public void setAssets(QueryableSetOfAssets ac) throws Throwable {

		_ac = ac;
		// The paging offset is reset so that paging does not start part way into the new set.
		_startOffset = 0;

		notifyOfChange();
	}

	public boolean deepSearch() {

		return _deepSearch;
	}

	public void setDeepSearch(boolean deep) throws Throwable {

		_deepSearch = deep;

		notifyOfChange();
	}

	public boolean hasText() {

		if (_text == null) {
			return false;
		}

		return true;
	}

	public String text() {

		return _text;
	}

	/**
	 * Returns false without notifying when the text is unchanged; passing null removes the text
	 * clause.
	 */
	public boolean setText(String text) throws Throwable {

		if (StringUtil.equals(_text, text)) {
			return false;
		}

		_text = text;

		notifyOfChange();

		return true;
	}

	/**
	 * Joins only the keyed clauses and ignores the scope, text, mime and base clauses. The clauses
	 * follow HashMap order, so their order is not fixed, and an empty map gives null just like a
	 * missing one.
	 */
	public String query() {

		if (_otherWheres == null) {
			return null;
		}

		String where = null;
		for (String ow : _otherWheres.values()) {
			where = AssetQueryClause.appendToQueryAnd(where, ow);
		}

		return where;
	}

	public boolean setQuery(String query) throws Throwable {

		return setQuery(DEFAULT_QUERY_KEY, query);
	}

	/**
	 * Defaults to ascending without nulls. No setSort variant notifies listeners or marks the
	 * filter modified.
	 */
	public void setSort(String key) {

		setSort(key, true, false);
	}

	public void setSort(String key, boolean ascending) {

		setSort(key, ascending, false);
	}

	public void setSort(String key, boolean ascending, boolean includeNulls) {

		_sort = new SortOrder(key, ascending, includeNulls);
	}

	public void setSort(SortOrder sort) {

		_sort = sort;
	}

	public SortOrder sort() {

		return _sort;
	}

	/**
	 * Unlike setQuery, this neither notifies listeners nor marks the filter modified.
	 */
	public void removeQuery(String key) {

		if (_otherWheres == null) {
			return;
		}

		_otherWheres.remove(key);
	}

	/**
	 * When the new value equals the stored one (both null counts as equal), it returns false and
	 * leaves the map uncreated or untouched.
	 */
	public boolean setQuery(String key, String query) throws Throwable {

		String existing = (_otherWheres == null) ? null : _otherWheres.get(key);
		if (StringUtil.equals(existing, query)) {
			return false;
		}

		if (_otherWheres == null) {
			_otherWheres = new HashMap<String, String>();
		}

		_otherWheres.put(key, query);

		notifyOfChange();

		return true;
	}

	/**
	 * Decides in appendTextQuery between a single "text contains" clause and an OR of per-field
	 * clauses.
	 */
	public boolean searchTextAll() {

		if (!_searchMeta) {
			return false;
		}
		if (!_searchName) {
			return false;
		}
		if (!_searchNameText) {
			return false;
		}
		if (!_searchAnnotations) {
			return false;
		}
		if (!_searchContent) {
			return false;
		}
		if (!_searchDescription) {
			return false;
		}

		return true;
	}

	/**
	 * Neither this method nor disableAllTextSearches notifies listeners or marks the filter
	 * modified.
	 */
	public void enableAllTextSearches() {

		_searchMeta = true;
		_searchName = true;
		_searchNameText = true;
		_searchAnnotations = true;
		_searchContent = true;
		_searchDescription = true;
	}

	public void disableAllTextSearches() {

		_searchMeta = false;
		_searchName = false;
		_searchNameText = false;
		_searchAnnotations = false;
		_searchContent = false;
		_searchDescription = false;
	}

	public boolean searchDescription() {

		return _searchDescription;
	}

	/**
	 * Each toggle goes through its setter, so listeners hear about the change.
	 */
	public void toggleSearchDescription() throws Throwable {

		setSearchDescription(!_searchDescription);
	}

	public void setSearchDescription(boolean search) throws Throwable {

		// Returning early when the value is unchanged avoids a spurious notification; the other
		// setSearch setters follow the same pattern.
		if (search == _searchDescription) {
			return;
		}

		_searchDescription = search;

		notifyOfChange();
	}

	public boolean searchMeta() {

		return _searchMeta;
	}

	public void toggleSearchMeta() throws Throwable {

		setSearchMeta(!_searchMeta);
	}

	public void setSearchMeta(boolean search) throws Throwable {

		if (search == _searchMeta) {
			return;
		}

		_searchMeta = search;

		notifyOfChange();
	}

	public boolean searchName() {

		return _searchName;
	}

	public void toggleSearchName() throws Throwable {

		setSearchName(!_searchName);
	}

	public void setSearchName(boolean search) throws Throwable {

		if (search == _searchName) {
			return;
		}

		_searchName = search;

		notifyOfChange();
	}

	public boolean searchNameText() {

		return _searchNameText;
	}

	public void toggleSearchNameText() throws Throwable {

		setSearchNameText(!_searchNameText);
	}

	public void setSearchNameText(boolean search) throws Throwable {

		if (search == _searchNameText) {
			return;
		}

		_searchNameText = search;

		notifyOfChange();
	}

	public boolean searchAnnotations() {

		return _searchAnnotations;
	}

	public void toggleSearchAnnotations() throws Throwable {

		setSearchAnnotations(!_searchAnnotations);
	}

	public void setSearchAnnotations(boolean search) throws Throwable {

		if (search == _searchAnnotations) {
			return;
		}

		_searchAnnotations = search;

		notifyOfChange();
	}

	public boolean searchContent() {

		return _searchContent;
	}

	public void toggleSearchContent() throws Throwable {

		setSearchContent(!_searchContent);
	}

	public void setSearchContent(boolean search) throws Throwable {

		if (search == _searchContent) {
			return;
		}

		_searchContent = search;

		notifyOfChange();
	}

	/**
	 * Passing null removes the type clause.
	 */
	public void setMimeType(String mimeType) throws Throwable {

		if (StringUtil.equals(mimeType, _mimeType)) {
			return;
		}

		_mimeType = mimeType;

		notifyOfChange();
	}

	public String where() {

		return where(true);
	}
	
	public String mimeType() {
		return _mimeType;
	}

	public String where(boolean includeText) {

		return where(includeText, null);
	}

	/**
	 * Pieces are ANDed in this order: parent, scope, text, mime, base and keyed clauses. The keys
	 * in excludeOther are skipped only in this filter's own keyed clauses, not in the parent's.
	 */
	public String where(boolean includeText, List<String> excludeOther) {

		String where = null;

		if (_pf != null) {
			where = _pf.where(includeText);
		}

		where = appendSetOfAssetsQuery(where);
		if (includeText) {
			where = appendTextQuery(where);
		}
		where = appendMimeQuery(where);
		where = appendBaseWhere(where);
		where = appendOtherWheres(where, excludeOther);

		return where;
	}

	private String appendSetOfAssetsQuery(String where) {

		if (_ac == null) {
			return where;
		}

		// The deep flag is passed to the set, and a null answer means that no scope clause is
		// added.
		String acq = _ac.setOfAssetsQuery(_deepSearch);
		if (acq == null) {
			return where;
		}

		where = AssetQueryClause.andComplex(where, acq);

		return where;
	}

	/**
	 * Single quotes in the text are escaped before it is embedded. For example, text t with only
	 * content search off gives "(mtext contains 't' or name = ignore-case('t') or ntext contains
	 * 't' or atext contains 't' or dtext contains 't')". With all six toggles off, tq stays null
	 * and no text clause is added even though text is set.
	 */
	public String appendTextQuery(String where) {

		if (_text == null) {
			return where;
		}

		String etext = StringUtil.escapeSingleQuotes(_text);
		if (searchTextAll()) {
			where = AssetQueryClause.appendToQueryAnd(where, "text contains '" + etext + "'");
		} else {
			String tq = null;
			if (searchMeta()) {
				tq = appendToQueryOr(tq, "mtext contains '" + etext + "'");
			}
			if (searchName()) {
				tq = appendToQueryOr(tq, "name = ignore-case('" + etext + "')");
			}
			if (searchNameText()) {
				tq = appendToQueryOr(tq, "ntext contains '" + etext + "'");
			}
			if (searchAnnotations()) {
				tq = appendToQueryOr(tq, "atext contains '" + etext + "'");
			}
			if (searchDescription()) {
				tq = appendToQueryOr(tq, "dtext contains '" + etext + "'");
			}
			if (searchContent()) {
				tq = appendToQueryOr(tq, "ctext contains '" + etext + "'");
			}
			if (tq != null) {
				// The parentheses keep the OR group from mixing with the surrounding ANDs.
				tq = "(" + tq + ")";
				where = AssetQueryClause.appendToQueryAnd(where, tq);
			}
		}

		return where;
	}

	private String appendMimeQuery(String where) {

		if (_mimeType == null) {
			return where;
		}

		String emime = StringUtil.escapeSingleQuotes(_mimeType);
		where = AssetQueryClause.appendToQueryAnd(where, "type='" + emime + "'");

		return where;
	}

	private String appendBaseWhere(String where) {

		if (_baseWhere == null) {
			return where;
		}

		return AssetQueryClause.appendToQueryAnd(where, _baseWhere);
	}

	/**
	 * The entries of exclude are compared with map keys, not with clause text.
	 */
	private String appendOtherWheres(String where, List<String> exclude) {

		if (_otherWheres == null) {
			return where;
		}

		for (Map.Entry<String, String> ow : _otherWheres.entrySet()) {
			if (exclude != null && exclude.contains(ow.getKey())) {
				continue;
			}
			where = AssetQueryClause.appendToQueryAnd(where, ow.getValue());
		}

		return where;
	}

	/**
	 * Adds no parentheses; the caller wraps the result.
	 */
	protected static String appendToQueryOr(String where, String clause) {

		if (where == null) {
			return clause;
		} else {
			return where + " or " + clause;
		}
	}

	/**
	 * The Vector is created on the first registration.
	 */
	public void addChangeListener(StateChangeListener l) {

		if (_listeners == null) {
			_listeners = new Vector<StateChangeListener>(4);
		}

		_listeners.add(l);
	}

	public void removeChangeListener(StateChangeListener l) {

		if (_listeners == null) {
			return;
		}

		_listeners.remove(l);
	}

	/**
	 * The flag is set before the listener check, so the filter is marked modified even when there
	 * are no listeners. A listener that throws stops the remaining listeners and passes the
	 * exception to the setter's caller.
	 */
	protected void notifyOfChange() throws Throwable {

		_modified = true;

		if (_listeners == null) {
			return;
		}

		for (StateChangeListener l : _listeners) {
			l.notifyOfChangeInState();
		}
	}

	/**
	 * Reads the element names that save writes. The parent filter, the offset and the route are
	 * not restored; the keyed map is built only when where elements are present, and an entry
	 * without a key attribute is dropped.
	 */
	public AssetQueryFilter(XmlDoc.Element xe) throws Throwable {

		_ac = (QueryableSetOfAssets) Persist.restore("set", xe);
		_deepSearch = xe.booleanValue("deep");
		_text = xe.value("text");
		_baseWhere = xe.value("base-where");

		List<XmlDoc.Element> wes = xe.elements("where");
		if (wes != null) {
			_otherWheres = new HashMap<String, String>();
			for (XmlDoc.Element we : wes) {
				String key = we.value("@key");
				if (key != null) {
					_otherWheres.put(key, we.value());
				}
			}
		}
		_searchMeta = xe.booleanValue("search-meta");
		_searchName = xe.booleanValue("search-name");
		_searchContent = xe.booleanValue("search-content");
		_searchAnnotations = xe.booleanValue("search-annotations");
		_searchNameText = xe.booleanValue("search-name-text");
		_searchDescription = xe.booleanValue("search-description");
		_mimeType = xe.value("mime-type");

		XmlDoc.Element sort = xe.element("sort-order");
		if (sort != null) {
			_sort = new SortOrder(sort);
		}
	}

	/**
	 * Writes each keyed clause as a where element with a key attribute. The parent filter, the
	 * start offset and the route are not written.
	 */
	public void save(XmlWriter w) throws Throwable {

		Persist.save("set", _ac, w);
		w.add("deep", _deepSearch);
		if (_text != null) {
			w.add("text", _text);
		}
		if (_baseWhere != null) {
			w.add("base-where", _baseWhere);
		}
		if (_otherWheres != null) {
			for (Map.Entry<String, String> me : _otherWheres.entrySet()) {
				w.add("where", new String[] { "key", me.getKey() }, me.getValue());
			}
		}
		w.add("search-meta", _searchMeta);
		w.add("search-name", _searchName);
		w.add("search-content", _searchContent);
		w.add("search-annotations", _searchAnnotations);
		w.add("search-name-text", _searchNameText);
		w.add("search-description", _searchDescription);
		w.add("mime-type", _mimeType);

		if (_sort != null) {
			_sort.save(w);
		}
	}

	/**
	 * Asks the asset query service to count the assets matching the full where clause, text
	 * included, and reads the count from the value element of the reply.
	 */
	public Future<Long> cadinality() throws Throwable {

		String where = where(true);

		XmlStringWriter w = new XmlStringWriter();
		if (where != null) {
			w.add("where", where);
		}

		// we will get the count
		w.add("action", "count");

		return AssetServices.ASSET_QUERY.call(w.document(), new ServiceTransform<Long>() {

			@Override
			public Long transform(XmlDoc.Element se, List<ServerClient.Output> outputs) throws Throwable {

				return se.longValue("value");
			}
		});
	}

	/**
	 * Sends the same count request through a ServiceCall and hands the value to cr when the reply
	 * arrives; the call has already been executed when it is returned.
	 */
	public ServiceCall cardinality(final AssetQueryCardinalityResponse cr) throws Throwable {

		String where = where(true);

		XmlStringWriter w = new XmlStringWriter();
		if (where != null) {
			w.add("where", where);
		}

		// we will get the count
		w.add("action", "count");

		ServiceCall sc = new ServiceCall("asset.query");
		sc.setArguments(w.document());
		sc.setResponseHandler(new ServiceResponseHandler() {

			@Override
			public void response(XmlDoc.Element xe) throws Throwable {

				cr.cardinality(xe.longValue("value"));
			}

			@Override
			public boolean failed(Throwable t) {

				return false;
			}
		});

		sc.execute();

		return sc;
	}

	/**
	 * Shared by every filter: _checkingIndexes keeps a second request from starting while one is
	 * in flight, and the list holds callers waiting for the answer.
	 */
	private static boolean _checkedIndexes = false;
	private static boolean _checkingIndexes = false;
	private static List<ActionListener> _checkIndexListeners = null;
	private static boolean _mtextIndex = false;
	private static boolean _nameIndex = false;
	private static boolean _ctextIndex = false;
	private static boolean _atextIndex = false;
	private static boolean _ntextIndex = false;
	private static boolean _dtextIndex = false;

	/**
	 * Once the indexes have been checked, al is called at once. Otherwise al is queued, and a
	 * request is sent only if none is running; a successful reply stores the six flags and calls
	 * every queued listener.
	 */
	public static void checkIndexes(final ActionListener al) throws Throwable {

		if (_checkedIndexes) {
			if (al != null) {
				al.executed(true);
			}
			return;
		}

		if (al != null) {
			if (_checkIndexListeners == null) {
				_checkIndexListeners = new ArrayList<ActionListener>();
			}
			_checkIndexListeners.add(al);
		}

		if (_checkingIndexes) {
			return;
		}

		_checkingIndexes = true;

		XmlStringWriter w = new XmlStringWriter();
		// Each type element asks about one index, and the reply answers with exists elements keyed
		// by the same type.
		w.add("type", "mtext");
		w.add("type", "name");
		w.add("type", "ntext");
		w.add("type", "atext");
		w.add("type", "ctext");
		w.add("type", "dtext");

		ServiceCall sc = new ServiceCall("asset.query");
		sc.setArguments(w.document());
		sc.setResponseHandler(new ServiceResponseHandler() {

			@Override
			public void response(XmlDoc.Element xe) throws Throwable {

				_mtextIndex = xe.booleanValue("exists[@type='mtext']");
				_nameIndex = xe.booleanValue("exists[@type='name']");
				_ntextIndex = xe.booleanValue("exists[@type='ntext']");
				_atextIndex = xe.booleanValue("exists[@type='atext']");
				_ctextIndex = xe.booleanValue("exists[@type='ctext']");
				_dtextIndex = xe.booleanValue("exists[@type='dtext']");

				// This is set before the listeners run, so a listener that calls checkIndexes
				// again gets an immediate answer.
				_checkedIndexes = true;
				_checkingIndexes = false;

				if (_checkIndexListeners != null) {
					for (ActionListener l : _checkIndexListeners) {
						l.executed(true);
					}
				}
			}

			@Override
			public boolean failed(Throwable t) {

				// Queued listeners stay queued and are called when a later check succeeds.
				_checkingIndexes = false;

				return false;
			}
		});

		sc.execute();
	}

	public static void disableSearchIfNoIndex(final AssetSetFilter f) throws Throwable {

		disableSearchIfNoIndex(f, null);
	}

	/**
	 * After the check, turns off each search flag whose index is missing. Toggles are used so that
	 * each change notifies the filter's listeners; al is then called with true.
	 */
	public static void disableSearchIfNoIndex(final AssetSetFilter f, final ActionListener al) throws Throwable {

		checkIndexes(new ActionListener() {

			@Override
			public void executed(boolean succeeded) throws Throwable {

				if (!_mtextIndex && f.searchMeta()) {
					f.toggleSearchMeta();
				}
				if (!_nameIndex && f.searchName()) {
					f.toggleSearchName();
				}
				if (!_ntextIndex && f.searchNameText()) {
					f.toggleSearchNameText();
				}
				if (!_atextIndex && f.searchAnnotations()) {
					f.toggleSearchAnnotations();
				}
				if (!_ctextIndex && f.searchContent()) {
					f.toggleSearchContent();
				}
				if (!_dtextIndex && f.searchDescription()) {
					f.toggleSearchDescription();
				}

				if (al != null) {
					al.executed(true);
				}
			}
		});
	}

	/**
	 * The route from the last setContainer call; it is null for a duplicate or for a filter
	 * restored from XML.
	 */
	public ServerRoute serverRoute() {

		return _route;
	}

	/**
	 * Returns the same value as sort().
	 */
	public SortOrder sortOrder() {

		return _sort;
	}
}
