/*
 * A parsed saved search: a list of MetadataSearchItem objects from the searches/search children,
 * plus an optional text search configuration from searches/text-search.
 */
package arc.mf.model.asset.search;

import arc.utils.Transformer;
import arc.xml.XmlDoc;

import java.util.List;

public class Search {

	private List<SearchItem> _items;
	private TextSearchConfiguration _text;

	public Search(XmlDoc.Element xe) throws Throwable {
		// search information
		if (xe == null) {
			return;
		}
		_items = xe.elements("searches/search", new Transformer<XmlDoc.Element, SearchItem>() {
			@Override
			public SearchItem transform(XmlDoc.Element xe) throws Throwable {
				return new MetadataSearchItem(xe);
			}
		});
		XmlDoc.Element t = xe.element("searches/text-search");
		if (t != null) {
			_text = new TextSearchConfiguration(t);
		}
	}

	public List<SearchItem> searchItems() {
		return _items;
	}

	/**
	 * True when at least one item has a value; false when there are no items or none is set.
	 */
	public boolean hasValue() {
		if (_items == null) {
			return false;
		}
		for (SearchItem item : _items) {
			if (item.hasValue()) {
				return true;
			}
		}
		return false;
	}

	public TextSearchConfiguration textSearch() {
		return _text;
	}
}
