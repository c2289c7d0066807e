/*
 * A lazily resolved list of the child namespaces of one namespace. It calls asset.namespace.list
 * with the parent path, and instantiate hands the reply to NamespaceSet together with that same
 * path, so child names are joined to it.
 */
package arc.mf.model.asset.namespace;

import arc.mf.object.ObjectRef;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

public class NamespaceSetRef extends ObjectRef<NamespaceSet> {

	private NamespaceRef _ns;

	/**
	 * The namespace must not be null, because name, path and both service methods dereference it.
	 */
	public NamespaceSetRef(NamespaceRef ns) {
		super();
		_ns = ns;
	}

	public NamespaceRef namespace() {
		return _ns;
	}

	public String name() {
		return namespace().name();
	}

	public String path() {
		return namespace().path();
	}

	@Override
	protected NamespaceSet instantiate(XmlDoc.Element xe) throws Throwable {
		return new NamespaceSet(_ns.path(), xe);
	}

	@Override
	protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {
		w.add("namespace", _ns.path());
	}

	@Override
	protected String resolveServiceName() {
		return "asset.namespace.list";
	}

	@Override
	public String idToString() {
		return namespace().path();
	}

	@Override
	public String referentTypeName() {
		return "NamespaceSet";
	}
}
