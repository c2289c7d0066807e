package arc.mf.model.asset.namespace;

import arc.mf.object.tree.Container;
import arc.mf.object.tree.Tree;
import arc.mf.object.tree.TreeNodeContentsHandler;

import javafx.scene.image.Image;

/**
 * Exposes Mediaflux Namespace as a traversable Tree. Note that the namespace
 * path and object expansion is lazy, ie. The namespaces are not actually
 * resolved/instantiated until they are navigated.
 */
public class NamespaceTree implements Tree {

	private NamespaceTreeRef _root;

	private boolean _readOnly;

	private NamespaceAdorner _adorner;

	public NamespaceTree() {
		this(NamespaceTreeRef.ROOT);
	}

	public NamespaceTree(NamespaceRef root) {
		super();
		_root = new NamespaceTreeRef(root);
		_readOnly = false;
	}

	public void setAdorner(NamespaceAdorner nsa) {
		_adorner = nsa;
	}

	@Override
	public Image icon() {
		return null;
	}

	@Override
	public Container root() throws Throwable {
		// A fresh root node is built on each call from the current read-only flag and adorner.
		// Later changes reach only nodes created afterwards.
		return new NamespaceTreeRootNode(_root, readOnly(), _adorner);
	}

	public void contents(String path, long start, long end, TreeNodeContentsHandler ch) throws Throwable {
		// Builds a standalone node for the path just to fetch one range of its children. It is not
		// linked to the root node.
		NamespaceTreeNode ns = new NamespaceTreeNode(new NamespaceTreeRef(path), this.readOnly(), _adorner);
		ns.contents(start, end, ch);
	}

	@Override
	public boolean readOnly() {
		return _readOnly;
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		_readOnly = readOnly;
	}

	@Override
	public void discard() {
		// Nothing to do
	}
}
