/*
 * Tree of nodes with an icon, a root container and a read-only switch.
 */
package arc.mf.object.tree;

import javafx.scene.image.Image;

public interface Tree {

	Image icon();

	Container root() throws Throwable;

	boolean readOnly();

	void setReadOnly(boolean ro);

	void discard();
}
