/*
 * An ordered collection of search refs. Its list is created on the first add, so searches()
 * returns null until then.
 */
package arc.mf.model.asset.search;

import java.util.ArrayList;
import java.util.List;

public class SearchSet {

	private List<SearchRef> _searches;

	public void add(SearchRef search) {
		if (_searches == null) {
			_searches = new ArrayList<SearchRef>();
		}
		_searches.add(search);
	}

	public List<SearchRef> searches() {
		return _searches;
	}
}
