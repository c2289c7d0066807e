/*
 * One search field: its xpath, definition, operator, label and a value the caller can set.
 */
package arc.mf.model.asset.search;

import arc.mf.xml.defn.Node;

public interface SearchItem {

	String xpath();

	Node definition();

	String operator();

	String label();

	void setValue(Object value);

	Object value();

	boolean hasValue();
}
