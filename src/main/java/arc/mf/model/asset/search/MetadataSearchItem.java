/*
 * Builds one metadata search field from a search element: its xpath, a definition node for the
 * element or attribute at that path, an operator and a label. The value starts unset and is filled
 * in later by the caller. The part of the xpath before the last slash becomes the parent Element
 * of the definition.
 */
package arc.mf.model.asset.search;

import arc.mf.xml.defn.Attribute;
import arc.mf.xml.defn.Element;
import arc.mf.xml.defn.Node;
import arc.xml.XmlDoc;

public class MetadataSearchItem implements SearchItem {

	private String _xpath;
	private Node _defn;
	private String _op;
	private String _label;
	private Object _value;

	public MetadataSearchItem(XmlDoc.Element xe) throws Throwable {
		_xpath = xe.value("xelement/@xpath");
		// For xpath "a/b/c" the last separator is at index 3, so the parent is Element("a/b"). A
		// path with no slash gets no parent.
		int sepIndex = _xpath.lastIndexOf("/");
		Element parent = null;
		if (sepIndex != -1) {
			// the parent element is the xpath up to the last separator
			String parentXpath = _xpath.substring(0, sepIndex);
			parent = new Element(parentXpath);
		}
		// An element definition takes precedence over an attribute definition; if neither is
		// present, _defn stays null.
		XmlDoc.Element defnElement = xe.element("xelement/definition/element");
		if (defnElement == null) {
			defnElement = xe.element("xelement/definition/attribute");
			if (defnElement != null) {
				_defn = new Attribute(parent, defnElement);
			}
		} else {
			_defn = new Element(parent, defnElement);
		}

		_op = xe.value("operator");
		_label = xe.value("label");
	}

	@Override
	public String xpath() {
		return _xpath;
	}

	@Override
	public Node definition() {
		return _defn;
	}

	@Override
	public String operator() {
		return _op;
	}

	@Override
	public String label() {
		return _label;
	}

	@Override
	public void setValue(Object value) {
		_value = value;
	}

	@Override
	public Object value() {
		return _value;
	}

	@Override
	public boolean hasValue() {
		// Only null counts as unset, so an empty string still counts as a value.
		return _value != null;
	}

}
