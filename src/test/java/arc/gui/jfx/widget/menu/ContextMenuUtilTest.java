package arc.gui.jfx.widget.menu;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import arc.gui.menu.Menu;
import arc.mf.client.future.FutureResult;
import arc.mf.desktop.Fx;

import org.junit.jupiter.api.Test;

import javafx.scene.input.ContextMenuEvent;

/** Right-click menus: one at a time, and a failed load doesn't block the next one. */
class ContextMenuUtilTest {

    static ContextMenuEvent click() {
        return new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 1, 1, 1, 1, false, null);
    }

    @Test
    void aMenuThatFailedToLoadLetsTheNextOneOpen() throws Throwable {
        Fx.call(() -> null);
        FutureResult<Menu> first = ContextMenuUtil.show(null, click());
        assertNotSame(ContextMenuUtil.IGNORE_EVENT, first);
        assertSame(ContextMenuUtil.IGNORE_EVENT, ContextMenuUtil.show(null, click()));
        first.error(new Exception("menu failed"));
        FutureResult<Menu> next = ContextMenuUtil.show(null, click());
        assertNotSame(ContextMenuUtil.IGNORE_EVENT, next);
        next.result(null);
    }
}
