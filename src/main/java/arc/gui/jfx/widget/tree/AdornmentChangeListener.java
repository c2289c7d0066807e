/*
 * Callback that is told which tree node's adornments have changed.
 */
package arc.gui.jfx.widget.tree;

import arc.mf.object.tree.Node;

public interface AdornmentChangeListener {

	public void changeInAdornments(Node n);

}
