/*
 * Turns a listing reply into references for the child namespaces of a given parent path.
 */
package arc.mf.model.asset.namespace;

import arc.xml.XmlDoc;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class NamespaceSet {

	private List<NamespaceRef> _ns;

	/**
	 * When the reply has no "namespace/namespace" values, the list is null rather than empty.
	 */
	public NamespaceSet(String path, XmlDoc.Element xe) throws Throwable {
		Collection<String> vals = xe.values("namespace/namespace");
		if (vals == null) {
			_ns = null;
		} else {
			_ns = new Vector<NamespaceRef>(vals.size());
			for (String t : vals) {
				_ns.add(new NamespaceRef(fullPath(path, t)));
			}
		}
	}

	public List<NamespaceRef> namespaces() {
		return _ns;
	}

	/**
	 * Under the root only the bare name is returned ("a"), and the NamespaceRef constructor turns
	 * it into "/a"; under "/x" the result is "/x/a".
	 */
	private static String fullPath(String path, String name) {
		if (Namespace.isRootPath(path)) {
			return name;
		} else {
			return path + "/" + name;
		}
	}
}
