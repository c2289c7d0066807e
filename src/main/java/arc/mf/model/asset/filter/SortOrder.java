/*
 * Holds a sort key, a direction and a null-inclusion flag, built in code or read from XML, and
 * writes them in two XML forms: describe writes a sort element, and save writes a sort-order
 * element that the XML constructor reads back.
 */
package arc.mf.model.asset.filter;

import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class SortOrder {

	private String _key;
	private boolean _ascending;
	private boolean _includeNulls;

	/**
	 * Defaults to ascending, with nulls excluded.
	 */
	public SortOrder(String key) {
		this(key, true, false);
	}

	public SortOrder(String key, boolean ascending) {
		this(key, ascending, false);
	}

	public SortOrder(String key, boolean ascending, boolean includeNull) {
		_key = key;
		_ascending = ascending;
		_includeNulls = includeNull;
	}

	/**
	 * When read from XML, nulls defaults to true, unlike the constructors.
	 */
	public SortOrder(XmlDoc.Element xe) throws Throwable {
		_key = xe.value("key");
		_ascending = xe.booleanValue("ascending", true);
		_includeNulls = xe.booleanValue("nulls", true);
	}

	public String key() {
		return _key;
	}

	public boolean ascending() {
		return _ascending;
	}

	public boolean includeNulls() {
		return _includeNulls;
	}

	/**
	 * Writes only what differs from an ascending, null-excluding sort, so that case yields just
	 * the key.
	 */
	public void describe(XmlWriter w) throws Throwable {
		w.push("sort");
		w.add("key", _key);
		if (!_ascending) {
			w.add("order", "desc");
		}
		if (_includeNulls) {
			w.add("nulls", "include");
		}
		w.pop();
	}

	/**
	 * Omits each flag whose value is true, matching the true defaults used by the XML constructor,
	 * so the saved element reads back to the same flags.
	 */
	public void save(XmlWriter w) throws Throwable {
		w.push("sort-order");
		w.add("key", _key);
		if (!_ascending) {
			w.add("ascending", false);
		}
		if (!_includeNulls) {
			w.add("nulls", false);
		}
		w.pop();
	}
}
