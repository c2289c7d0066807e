package arc.mf.model.asset.filter;

import arc.mf.model.filter.ResultsFilter;

/**
 * Filter over a queryable set of assets. The toggle methods flip one text-search field each.
 */
public interface AssetSetFilter extends ResultsFilter {

	/**
	 * True when a set of assets is attached to narrow the query.
	 */
	boolean haveQueryableSet();

	/**
	 * The part of the where clause just for filtering within the queryable set
	 * 
	 */
	String query();

	/**
	 * Isolated setting of where clause for filtering within the queryable set
	 * 
	 * @param key
	 *            Is the key
	 * @param query
	 *            Is the query to set
	 * @throws Throwable
	 */
	boolean setQuery(String key, String query) throws Throwable;

	/**
	 * The whole where clause, eg all of the queries combined
	 */
	String where(boolean includeText);

	/**
	 * @return true if text has non null content
	 */
	boolean hasText();

	void toggleSearchMeta() throws Throwable;

	boolean searchMeta();

	void toggleSearchName() throws Throwable;

	boolean searchName();

	void toggleSearchNameText() throws Throwable;

	boolean searchNameText();

	void toggleSearchDescription() throws Throwable;

	boolean searchDescription();

	void toggleSearchContent() throws Throwable;

	void toggleSearchAnnotations() throws Throwable;

	boolean searchContent();

	boolean searchAnnotations();

	/**
	 * Switches every text-search field on or off together.
	 */
	void enableAllTextSearches();

	void disableAllTextSearches();
}
