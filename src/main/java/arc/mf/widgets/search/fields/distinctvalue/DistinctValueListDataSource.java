/*
 * Fetches the distinct values of one metadata field from the server and turns them into combo box
 * entries, each labelled with its occurrence count, caching the last result by requested range. A
 * load with the same start and end replays the cache. Any other load clears the cache, notifies
 * the started listeners and joins the owner's external and selected-value queries into one where
 * clause. It then calls the asset query service. The callback builds the entries and appends a
 * truncation marker when the server reports more values than were requested. It then stores the
 * cache, notifies the finished listeners and passes the entries to the load handler.
 */
package arc.mf.widgets.search.fields.distinctvalue;

import arc.gui.jfx.data.DataLoadAction;
import arc.gui.jfx.data.DataLoadHandler;
import arc.gui.jfx.data.DataSource;
import arc.gui.jfx.data.filter.Filter;
import arc.gui.jfx.widget.combo.ComboBoxEntry;
import arc.mf.client.ServerClient;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.service.ServiceTransform;
import arc.mf.widgets.search.fields.Field;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.ArrayList;
import java.util.List;

public class DistinctValueListDataSource implements DataSource<ComboBoxEntry<DistinctValue>> {

	/**
	 * Number of values requested from the server; when the reported total exceeds it, one marker
	 * entry is appended, so the list holds at most 100 entries.
	 */
	private static final int MAX_NUM_ENTRIES = 99;
	private static final String RESULTS_TRUNCATED_LABEL = "< TRUNCATED >";
	
	private final Field _field;

	/**
	 * The cached range, total, action and entries describe the last completed server load;
	 * _cachedEntries being null means there is nothing to replay.
	 */
	private long _cachedStart;
	private long _cachedEnd;
	private long _cachedTotal;

	private DataLoadAction _cachedAction;

	private List<ComboBoxEntry<DistinctValue>> _cachedEntries;

	private List<QueryStartedListener> _queryStartedListeners;
	private List<QueryFinishedListener> _queryFinishedListeners;

	public DistinctValueListDataSource(Field field) {
		if (field == null) {
			throw new NullPointerException("field");
		}
		_field = field;

		_queryStartedListeners = new ArrayList<DistinctValueListDataSource.QueryStartedListener>();
		_queryFinishedListeners = new ArrayList<DistinctValueListDataSource.QueryFinishedListener>();
	}

	public boolean isRemote() {
		return true;
	}

	public boolean supportCursor() {
		return false;
	}

	public void load(Filter f, final long start, final long end,
			final DataLoadHandler<ComboBoxEntry<DistinctValue>> lh) throws Throwable {

		// Only start and end are compared; the filter and the owner's current queries play no
		// part, so a fresh fetch for the same range needs clearCache first.
		if(_cachedEntries != null) {
			// if we have a cached result for the same range, just load the cached values.
			if((_cachedStart == start) && (_cachedEnd == end)) {
				lh.loaded(_cachedStart, _cachedEnd, _cachedTotal, _cachedEntries, _cachedAction);
				return;
			}

			// otherwise the cache is considered stale.
			clearCache();
		}

		// Started listeners fire only when a server query is about to be made, never on a cache
		// hit.
		for(QueryStartedListener l : _queryStartedListeners) {
			l.queryStarted();
		}

		String externalQuery = field().owner().externalQuery();
		String selectedValueQuery = field().owner().selectedValueQuery(field());
		String query;
		// Each clause is parenthesised before joining, so an "or" inside either keeps its
		// grouping: "a or b" and "c" give "(a or b) and (c)". With neither set, no where element
		// is sent.
		if ((externalQuery != null) && (selectedValueQuery != null)) {
			query = "(" + externalQuery + ") and (" + selectedValueQuery + ")";
		} else if (externalQuery != null) {
			query = externalQuery;
		} else if (selectedValueQuery != null) {
			query = selectedValueQuery;
		} else {
			query = null;
		}

		XmlStringWriter w = new XmlStringWriter();
		w.add("action", "get-distinct-values");
		w.add("xpath", "meta/" + field().path());
		// Size and idx are fixed, so the first 99 values are requested whatever start and end were
		// passed.
		w.add("size", MAX_NUM_ENTRIES);
		w.add("idx", 1);
		if (query != null) {
			w.add("where", query);
		}

		// The cache, the finished listeners and the handler are all updated inside this transform
		// callback, not in load's own body.
		AssetServices.ASSET_QUERY.call(w.document(), new ServiceTransform<Void>() {
			public Void transform(final XmlDoc.Element xe, final List<ServerClient.Output> outputs) throws Throwable {
				_cachedEntries = xe.elements("value", new Transformer<XmlDoc.Element, ComboBoxEntry<DistinctValue>>() {				
					@Override
					public ComboBoxEntry<DistinctValue> transform(XmlDoc.Element input) throws Throwable
					{
						String name = input.value();
						// For a value "red" with nbe 12, the entry text stays "red" and the list
						// label becomes "red (12)".
						int count = Integer.parseInt(input.value("@nbe"));
						if(name==null)
							return null;
						ComboBoxEntry<DistinctValue> qsv = new ComboBoxEntry<DistinctValue>(name, new DistinctValue(name, count), null);
						qsv.setListLabel(name+" ("+count+")");
						return qsv;
					}
				});
				// Replaced by an empty list so that the marker add and the size below always have
				// a list to work on.
				if(_cachedEntries==null)
					_cachedEntries = new ArrayList<ComboBoxEntry<DistinctValue>>();
				long total=0;
				// A missing or unreadable cursor total leaves total at 0, so no marker is added.
				try {
					total = xe.longValue("cursor/total", 0);
				} catch(Throwable t) {}
				if(total>MAX_NUM_ENTRIES) {
					// marker entry: more distinct values exist than were fetched
					_cachedEntries.add(new ComboBoxEntry<DistinctValue>(RESULTS_TRUNCATED_LABEL, null, null, false));
				}
				_cachedStart = start;
				_cachedEnd = end;
				_cachedAction = DataLoadAction.ADD;
				// The total counts the marker too, so 99 values plus the marker report 100.
				_cachedTotal = _cachedEntries.size();
				// Finished listeners run before the handler receives the entries.
				for(QueryFinishedListener f : _queryFinishedListeners) {
					f.queryFinished();
				}
				lh.loaded(_cachedStart, _cachedEnd, _cachedTotal, _cachedEntries, _cachedAction);
				return null;
			}
		}).execute();
	}




	/**
	 * Returns to the empty state so that the next load always queries the server; the action goes
	 * back to ADD, the same value every fresh load stores.
	 */
	public void clearCache() {
		_cachedEntries = null;
		_cachedStart = 0;
		_cachedEnd = 0;
		_cachedTotal = 0;
		_cachedAction = DataLoadAction.ADD;
	}

	public Field field() {
		return _field;
	}

	public void addQueryStartedListener(QueryStartedListener queryStartedListener) {
		_queryStartedListeners.add(queryStartedListener);
	}

	public void removeQueryStartedListener(QueryStartedListener queryStartedListener) {
		_queryStartedListeners.remove(queryStartedListener);
	}

	public void addQueryFinishedListener(QueryFinishedListener queryFinishedListener) {
		_queryFinishedListeners.add(queryFinishedListener);
	}

	public void removeQueryFinishedListener(QueryFinishedListener queryFinishedListener) {
		_queryFinishedListeners.remove(queryFinishedListener);
	}

	/**
	 * Neither listener type is called when load is answered from the cache.
	 */
	public static interface QueryStartedListener {
		public void queryStarted();
	}

	public static interface QueryFinishedListener {
		public void queryFinished();
	}
}
