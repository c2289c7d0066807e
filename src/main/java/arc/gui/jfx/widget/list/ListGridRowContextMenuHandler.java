/*
 * Supplies, as a Future, the context menu for the given row context; may throw.
 */
package arc.gui.jfx.widget.list;

import arc.gui.menu.Menu;
import arc.mf.client.future.Future;

public interface ListGridRowContextMenuHandler<T> {

    public Future<Menu> menu(T menuContext) throws Throwable;
}
