/*
 * Checks that ContextMenuUtil.show lets one menu load at a time: while a request is pending,
 * another is answered with the IGNORE_EVENT sentinel, and a failed, cancelled or late first menu
 * must free the slot for the next. Each request is triggered by the synthetic event from click().
 * The helpers cancelShown and destroyShown search every showing ContextMenu window for a given
 * item, so the tests can wait with Fx.await until a menu is up. Because show is static, the
 * pending state carries across calls, and each test settles its last future before ending.
 */
package arc.gui.jfx.widget.menu;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.gui.menu.Menu;
import arc.gui.object.display.ObjectGUIContextMenu;
import arc.mf.client.future.FutureResult;
import arc.mf.desktop.Fx;
import arc.mf.desktop.server.Connected;
import arc.mf.model.asset.AssetRef;
import arc.mf.widgets.asset.actions.AssetDestroyActionTest;

import org.junit.jupiter.api.Test;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.ContextMenuEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Right-click menus: one at a time, a failed load doesn't block the next one, and a destroy refused
 * for a lock leaves them working.
 */
class ContextMenuUtilTest {

    /**
     * A minimal right-click request at (1,1) with no pick result, passed to show as the triggering
     * event.
     */
    static ContextMenuEvent click() {
        return new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, 1, 1, 1, 1, false, null);
    }

    @Test
    void aMenuThatFailedToLoadLetsTheNextOneOpen() throws Throwable {
        Fx.call(() -> null);
        FutureResult<Menu> first = ContextMenuUtil.show(null, click());
        // The first request gets a real pending future, not the sentinel.
        assertNotSame(ContextMenuUtil.IGNORE_EVENT, first);
        // The first future is still unsettled, so a second request is refused.
        assertSame(ContextMenuUtil.IGNORE_EVENT, ContextMenuUtil.show(null, click()));
        // Failing the first future must release the slot; otherwise the next request would also
        // get IGNORE_EVENT.
        first.error(new Exception("menu failed"));
        FutureResult<Menu> next = ContextMenuUtil.show(null, click());
        assertNotSame(ContextMenuUtil.IGNORE_EVENT, next);
        // Settles the accepted request so no pending menu is left behind for the other tests.
        next.result(null);
    }

    /**
     * The item labelled "cancel" in any showing context menu, or null; the first show puts such a
     * menu up while its content is still loading.
     */
    static MenuItem cancelShown() {
        return Window.getWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing())
                .flatMap(w -> ((ContextMenu) w).getItems().stream()).filter(i -> "cancel".equals(i.getText()))
                .findFirst().orElse(null);
    }

    @Test
    void aCancelledMenuThatArrivesLateLeavesTheNextOneLoadingAlone() throws Throwable {
        Stage s = Fx.call(() -> {
            Stage st = new Stage();
            st.show();
            return st;
        });
        // Called inside Fx.call so that the menu has the shown stage s as its owner.
        FutureResult<Menu> first = Fx.call(() -> ContextMenuUtil.show(s, click()));
        Fx.await(() -> cancelShown() != null);
        Fx.call(() -> {
            // Firing cancel abandons the first request while its future is still open.
            cancelShown().fire();
            return null;
        });
        FutureResult<Menu> second = Fx.call(() -> ContextMenuUtil.show(s, click()));
        // After the cancel, a new request is accepted.
        assertNotSame(ContextMenuUtil.IGNORE_EVENT, second);
        Fx.call(() -> {
            // The cancelled menu now arrives late; it must neither show nor release the slot held
            // by the second request.
            first.result(new Menu());
            return null;
        });
        // Another request is still refused, which proves the second is still counted as loading.
        assertSame(ContextMenuUtil.IGNORE_EVENT, Fx.call(() -> ContextMenuUtil.show(s, click())));
        Fx.call(() -> {
            second.result(null);
            s.close();
            return null;
        });
    }

    /**
     * Matches items by their graphic's text rather than by getText, since the Destroy entry is
     * found through its graphic.
     */
    static boolean destroyShown() {
        return Window.getWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing())
                .flatMap(w -> ((ContextMenu) w).getItems().stream())
                .anyMatch(i -> i.getGraphic() != null && Fx.text(i.getGraphic()).contains("Destroy"));
    }

    @Test
    void theRowMenuOfAnAssetWhoseLockWasRefusedOpens() throws Throwable {
        // Builds a namespace with two assets and runs the destroy-refused-for-a-lock case on a
        // fresh asset and b; b's row menu is opened afterwards.
        Connected.init();
        String ns = AssetDestroyActionTest.createNamespace();
        AssetRef b = AssetDestroyActionTest.createAsset(ns);
        AssetDestroyActionTest.destroyRefusedForALock(AssetDestroyActionTest.createAsset(ns), b);
        Stage s = Fx.call(() -> {
            Stage st = new Stage();
            st.show();
            // The menu future from menuFor is chained into the future returned by show, so the
            // menu appears once it has loaded.
            ObjectGUIContextMenu.menuFor(st, b, null).then(ContextMenuUtil.show(st, click()));
            return st;
        });
        // Waits until the Destroy entry shows, then asserts it on the FX side.
        Fx.await(ContextMenuUtilTest::destroyShown);
        assertTrue(Fx.call(ContextMenuUtilTest::destroyShown));
        Fx.call(() -> {
            s.close();
            return null;
        });
    }
}
