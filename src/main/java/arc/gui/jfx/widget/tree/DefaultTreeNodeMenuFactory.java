/*
 * Shared menu factory that passes context-menu building to the object's ObjectGUI. TreeGUI uses
 * INSTANCE as its default factory and calls it when a cell's context menu is requested.
 */
package arc.gui.jfx.widget.tree;

import arc.gui.menu.Menu;
import arc.gui.object.SelectedObjectSet;
import arc.gui.object.register.ObjectGUI;
import arc.gui.object.register.ObjectMenuFactory;
import arc.mf.client.future.Future;

import javafx.stage.Window;

public class DefaultTreeNodeMenuFactory implements ObjectMenuFactory {

	public static DefaultTreeNodeMenuFactory INSTANCE = new DefaultTreeNodeMenuFactory();

	@Override
	public Future<Menu> menu(Window window, ObjectGUI og, Object o, SelectedObjectSet selected, boolean readOnly)
			throws Throwable {
		// With no GUI for the object there is no menu, so the caller gets null instead of a
		// Future.
		if (og == null) {
			return null;
		}
		return og.actionMenu(window, o, selected, readOnly);
	}

}
