/*
 * Wraps another asset set filter and adds a set of asset IDs that, when non-empty, replace the
 * wrapped filter's where clause with an OR of id terms. Settings, text and query calls pass
 * straight to the wrapped filter, while the ID set is held here. Listeners are registered on the
 * wrapped filter and also kept in a local list, so changes made through add, remove and removeAll
 * reach the same listeners. The sort order comes from the wrapped filter only when it implements
 * HasSortOrder.
 */
package arc.mf.model.asset.filter;

import arc.mf.client.util.StateChangeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AssetSetOrFilter implements AssetSetFilter, HasSortOrder {

	// this filter is essentially a wrapper around another filter. It
	// maintains a set of IDs which may be added to the filter independent of
	// other filter settings. If a non-empty set of IDs are specified in this
	// filter then the filter is applied against the asset IDs and ignored for
	// the wrapped filter, otherwise the wrapped filter is returned.

	private AssetSetFilter _filter;
	/**
	 * A TreeSet keeps the IDs unique and in ascending order, so the generated query lists each id
	 * once, in numeric order.
	 */
	private Set<Long> _assets;
	/**
	 * Stays null until the first listener is added; notifyOfChange treats null as having no
	 * listeners.
	 */
	private List<StateChangeListener> _listeners;

	public AssetSetOrFilter(AssetSetFilter filter) {
		_filter = filter;
		_assets = new TreeSet<Long>();
		_listeners = null;
	}

	public Object container() {
		return _filter.container();
	}

	public boolean setContainer(Object container) throws Throwable {
		return _filter.setContainer(container);
	}

	public boolean deepSearch() {
		return _filter.deepSearch();
	}

	public void setDeepSearch(boolean on) throws Throwable {
		_filter.setDeepSearch(on);
	}

	public String text() {
		return _filter.text();
	}

	public boolean setText(String text) throws Throwable {
		return _filter.setText(text);
	}

	public long startOffset() {
		return _filter.startOffset();
	}

	public void setStartOffset(long offset) {
		_filter.setStartOffset(offset);
	}

	public void addChangeListener(StateChangeListener l) {
		// Registering on the wrapped filter lets the listener hear changes to the wrapped
		// settings, and the local copy lets changes to the ID set notify it too.
		_filter.addChangeListener(l);
		if (_listeners == null) {
			_listeners = new ArrayList<StateChangeListener>();
		}
		_listeners.add(l);
	}

	public void removeChangeListener(StateChangeListener l) {
		_filter.removeChangeListener(l);
		if (_listeners != null) {
			_listeners.remove(l);
		}
	}

	/**
	 * A non-empty ID set makes the filter queryable even when the wrapped filter is not.
	 */
	public boolean haveQueryableSet() {
		if (_assets.size() > 0) {
			return true;
		}
		return _filter.haveQueryableSet();
	}

	public String query() {
		return _filter.query();
	}

	public boolean setQuery(String key, String query) throws Throwable {
		return _filter.setQuery(key, query);
	}

	/**
	 * When IDs are present they take the place of the wrapped clause entirely, and
	 * includeTextFilter is then ignored.
	 */
	public String where(boolean includeTextFilter) {
		String aq = assetQuery();
		if (aq == null) {
			return _filter.where(includeTextFilter);
		}
		return aq;
	}

	/**
	 * Returns null for an empty set, which where uses to fall back to the wrapped filter; for IDs
	 * {7, 3} it builds "id=3 or id=7".
	 */
	private String assetQuery() {
		if (_assets.isEmpty()) {
			return null;
		}
		String aq = null;
		for (Long id : _assets) {
			if (aq == null) {
				aq = "id=" + id;
			} else {
				aq += " or id=" + id;
			}
		}
		return aq;
	}

	public void toggleSearchMeta() throws Throwable {
		_filter.toggleSearchMeta();
	}

	public boolean hasText() {
		return _filter.hasText();
	}

	public boolean searchMeta() {
		return _filter.searchMeta();
	}

	public void toggleSearchNameText() throws Throwable {
		_filter.toggleSearchNameText();
	}

	public boolean searchNameText() {
		return _filter.searchNameText();
	}

	public void toggleSearchDescription() throws Throwable {
		_filter.toggleSearchDescription();
	}

	public boolean searchDescription() {
		return _filter.searchDescription();
	}

	public void toggleSearchContent() throws Throwable {
		_filter.toggleSearchContent();
	}

	public void toggleSearchAnnotations() throws Throwable {
		_filter.toggleSearchAnnotations();
	}

	public boolean searchContent() {
		return _filter.searchContent();
	}

	public boolean searchAnnotations() {
		return _filter.searchAnnotations();
	}

	/**
	 * Returns true and notifies only when the id was not already present; adding a duplicate
	 * returns false and sends no notification.
	 */
	public boolean add(long id) throws Throwable {
		if (_assets.add(id)) {
			notifyOfChange();
			return true;
		}
		return false;
	}

	public boolean remove(long id) throws Throwable {
		if (_assets.remove(id)) {
			notifyOfChange();
			return true;
		}
		return false;
	}

	/**
	 * Returns false without notifying when the set is already empty.
	 */
	public boolean removeAll() throws Throwable {
		if (_assets.isEmpty()) {
			return false;
		}
		_assets.clear();
		notifyOfChange();
		return true;
	}

	/**
	 * Listeners are called in the order they were added; an exception thrown by one propagates and
	 * skips the rest.
	 */
	private void notifyOfChange() throws Throwable {
		if (_listeners == null) {
			return;
		}
		for (StateChangeListener l : _listeners) {
			l.notifyOfChangeInState();
		}
	}

	@Override
	public void enableAllTextSearches() {
		_filter.enableAllTextSearches();
	}

	@Override
	public void disableAllTextSearches() {
		_filter.disableAllTextSearches();
	}

	@Override
	public void toggleSearchName() throws Throwable {
		_filter.toggleSearchName();
	}

	@Override
	public boolean searchName() {
		return _filter.searchName();
	}

	/**
	 * Returns null when the wrapped filter does not implement HasSortOrder.
	 */
	@Override
	public SortOrder sortOrder() {
		if (_filter instanceof HasSortOrder) {
			return ((HasSortOrder) _filter).sortOrder();
		}
		return null;
	}
}
