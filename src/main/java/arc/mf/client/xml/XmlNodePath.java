package arc.mf.client.xml;

import arc.xml.XmlDoc;

import java.util.ArrayList;
import java.util.List;

/**
 * The nodes from a document element down to one of its elements or attributes, e.g. the
 * document, an element in it and an attribute of that element.
 */
public class XmlNodePath {

	private List<XmlDoc.Node> _nodes;

	public XmlNodePath() {
		_nodes = new ArrayList<XmlDoc.Node>();
	}

	private XmlNodePath(List<XmlDoc.Node> nodes) {
		_nodes = new ArrayList<XmlDoc.Node>(nodes);
	}

	public void push(XmlDoc.Element e) {
		_nodes.add(e);
	}

	public void push(XmlDoc.Attribute a) {
		_nodes.add(a);
	}

	/**
	 * Removes the last node.
	 */
	public void pop() {
		_nodes.remove(_nodes.size() - 1);
	}

	public int size() {
		return _nodes.size();
	}

	public XmlDoc.Node node(int idx) {
		return _nodes.get(idx);
	}

	/**
	 * The last node, or null if the path is empty.
	 */
	public XmlDoc.Node leaf() {
		return _nodes.isEmpty() ? null : _nodes.get(_nodes.size() - 1);
	}

	/**
	 * A copy that later pushes and pops on this path do not change.
	 */
	public XmlNodePath copyOf() {
		return new XmlNodePath(_nodes);
	}

	/**
	 * The path from the node at idx to the end.
	 */
	public XmlNodePath subpath(int idx) {
		return new XmlNodePath(_nodes.subList(idx, _nodes.size()));
	}
}
