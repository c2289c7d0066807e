/*
 * Exercises Wizard through a minimal subclass: removing pages before the current page and at it,
 * running a deferred action, and the Cancel button. The wizard is built and inspected inside
 * Fx.call, while execute and the listener report back through CompletableFutures that the test
 * waits on for up to 20 seconds.
 */
package arc.gui.jfx.widget.wizard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.mf.client.future.CompletedFuture;
import arc.mf.client.future.Future;
import arc.mf.desktop.Fx;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.text.Text;

/**
 * A wizard's pages, its deferred actions and its Cancel button.
 */
class WizardTest {

	/**
	 * Its execute completes at once with true, so the wizard's final action needs no server.
	 */
	static class Steps extends Wizard {
		Steps() {
			super("Steps", 400, 300);
		}

		@Override
		protected Future<Boolean> execute() {
			return new CompletedFuture<Boolean>(true);
		}
	}

	@Test
	void removedPagesLeaveTheRightPageShownAndCancelIsHeard() throws Throwable {
		Text a = new Text("a"), b = new Text("b"), c = new Text("c");
		WizardPage pa = new WizardPage("A", null, a), pb = new WizardPage("B", null, b), pc = new WizardPage("C", null, c);
		Steps w = Fx.call(() -> {
			Steps s = new Steps();
			s.add(pa);
			s.add(pb);
			s.add(pc);
			s.show();
			// Moves from A to B, so B is the current page before any removal.
			s.next();
			// A page before the current one
			s.remove(pa);
			return s;
		});
		// Removing A, which came before B, must keep B current and not slip to C as the index
		// shifts.
		assertSame(pb, Fx.call(w::currentPage));
		// The current page
		Fx.call(() -> {
			w.remove(pb);
			return null;
		});
		// Removing the current page B shows the page after it, C.
		assertSame(pc, Fx.call(w::currentPage));
		// C's node is attached to the scene graph and B's node is detached.
		assertTrue(Fx.call(() -> c.getParent() != null && b.getParent() == null));

		CompletableFuture<Boolean> onUiThread = new CompletableFuture<>();
		// Called from the test thread, not the FX thread; the action records whether it ran on the
		// FX thread, and the test requires that it did.
		w.execute("Working", () -> onUiThread.complete(Platform.isFxApplicationThread()));
		assertTrue(onUiThread.get(20, TimeUnit.SECONDS));

		CompletableFuture<Boolean> cancelled = new CompletableFuture<>();
		w.addListener(new WizardListener() {
			public void finished() {
			}

			public void cancelled() {
				cancelled.complete(true);
			}
		});
		// Finds the Cancel button by its text among the .button nodes in the wizard's scene, then
		// fires it.
		Fx.call(() -> {
			((Button) w.window().getScene().getRoot().lookupAll(".button").stream()
					.filter(n -> "Cancel".equals(((Button) n).getText())).findFirst().get()).fire();
			return null;
		});
		assertTrue(cancelled.get(20, TimeUnit.SECONDS));
		// Cancelling also closes the wizard's window.
		assertFalse(Fx.call(w.window()::isShowing));
	}
}
