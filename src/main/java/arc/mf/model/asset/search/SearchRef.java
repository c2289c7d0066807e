/*
 * Refers to a saved search by numeric id and resolves it by sending the id as the argument to the
 * asset.doc.xml.template.merge service, then parsing the returned element into a Search. The name,
 * label and description are kept for display without resolving.
 */
package arc.mf.model.asset.search;

import arc.mf.object.ObjectRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class SearchRef extends ObjectRef<Search> {
	private long _id;
	private String _name;
	private String _label;
	private String _description;

	public SearchRef(String name, String label, String description, long id) {
		_id = id;
		_name = name;
		_label = label;
		_description = description;
	}

	@Override
	protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {
		w.add("id", _id);
	}

	@Override
	protected String resolveServiceName() {
		return "asset.doc.xml.template.merge";
	}

	@Override
	protected Search instantiate(XmlDoc.Element xe) throws Throwable {
		return new Search(xe);
	}

	@Override
	public String referentTypeName() {
		return "Search";
	}

	@Override
	public String idToString() {
		return String.valueOf(_id);
	}

	public String name() {
		return _name;
	}

	public String label() {
		return _label;
	}

	/**
	 * Falls back to the name when no label is set, so a search named "recent" with no label
	 * displays as "recent".
	 */
	public String displayLabel() {
		if (_label == null) {
			return _name;
		}
		return _label;
	}

	public String description() {
		return _description;
	}

	@Override
	public String toString() {
		return displayLabel();
	}

	/**
	 * Reports false rather than triggering a resolve, so an unresolved search never counts as
	 * having values.
	 */
	public boolean hasValue() {
		if (resolved()) {
			Search s = referent();
			return s.hasValue();
		}
		return false;
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}
		if (other instanceof SearchRef) {
			return _id == ((SearchRef) other)._id;
		}
		return false;
	}

	public long id() {
		return _id;
	}
}
