/*
 * Callbacks that a TreeGUI reports node events to. The selected method receives the chosen node
 * followed by its ancestors up toward the root.
 */
package arc.gui.jfx.widget.tree;

import arc.mf.object.tree.Node;

import java.util.List;

public interface TreeGUIEventHandler {

	void clicked(Node n) throws Throwable;

	void selected(List<Node> generations) throws Throwable;

	void deselected(Node n) throws Throwable;

	void opened(Node n) throws Throwable;

	void closed(Node n) throws Throwable;

	void added(Node n) throws Throwable;

	void removed(Node n) throws Throwable;

	void changeInMembers(Node n) throws Throwable;
}
