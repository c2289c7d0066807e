/*
 * Tree node that holds children, which are fetched in pages by offset and size and are added or
 * removed through handlers.
 */
package arc.mf.object.tree;

import arc.gui.image.Image;
import arc.mf.client.util.Fuzzy;

public interface Container extends Node {

	boolean sorted();

	Image openIcon();

	Fuzzy hasChildren();

	void contents(long offset, long size, TreeNodeContentsHandler tnch)
			throws Throwable;

	void add(Node n, TreeNodeAddHandler anph);

	void remove(Node n, TreeNodeRemoveHandler rn);
}
