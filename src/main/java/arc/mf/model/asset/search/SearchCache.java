/*
 * Static map from search id to SearchRef. Both methods lock the class, and a put replaces any
 * entry that has the same id.
 */
package arc.mf.model.asset.search;

import java.util.HashMap;
import java.util.Map;

public class SearchCache {
	private static Map<Long, SearchRef> _cache = new HashMap<Long, SearchRef>();

	public static synchronized SearchRef get(long id) {
		return _cache.get(id);
	}

	public static synchronized void put(SearchRef search) {
		_cache.put(search.id(), search);
	}
}
