/*
 * Item in an object tree that offers its display data and a description delivered to a handler.
 * subscribe returns a key, which is later passed to unsubscribe.
 */
package arc.mf.object.tree;

import arc.gui.image.Image;
import arc.mf.client.util.DynamicBoolean;

import java.util.List;

public interface Node {

	String type();

	Image icon();

	String name();

	String path();

	void description(TreeNodeDescriptionHandler tndh) throws Throwable;

	List<javafx.scene.Node> adornments();

	Object object();

	boolean readOnly();

	Object subscribe(DynamicBoolean active, NodeListener l);

	void unsubscribe(Object key);

	void discard();
}
