/*
 * Starts the desktop in a window, with its settings under a temporary home, then tries to quit
 * twice, once by a window close request and once by the Quit item of the first menu. It answers No
 * each time and checks that the window is still shown. answerNo triggers a quit, waits for the
 * confirmation dialog that confirmation finds, presses No and waits for the dialog to close.
 */
package arc.mf.desktop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuBar;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/** Quit: the window's close request and the Quit menu item ask "Close and quit?"; No keeps the program open. */
class QuitTest {

	@Test
	void closeRequestAndQuitMenuAskAndNoKeepsTheWindowOpen(@TempDir Path home) throws Throwable {
		Fx.started(home, st -> {
			Desktop d = new Desktop();
			// A minimal application: an icon path and a load that returns null.
			d.setApplication(new ApplicationConfiguration() {
				public String icon() {
					return "/resources/MF-Explorer-small.png";
				}

				public HasScene load() {
					return null;
				}
			});
			d.start(st);
		}, s -> {
			// Waits until the scene exists and its root's first child is the menu bar that the
			// second quit goes through.
			Fx.await(() -> s.getScene() != null && s.getScene().getRoot().getChildrenUnmodifiable().get(0) instanceof MenuBar);
			answerNo(() -> s.fireEvent(new WindowEvent(s, WindowEvent.WINDOW_CLOSE_REQUEST)));
			answerNo(() -> ((MenuBar) s.getScene().getRoot().getChildrenUnmodifiable().get(0)).getMenus().get(0)
					.getItems().stream().filter(i -> "Quit".equals(i.getText())).findFirst().get().fire());
			assertTrue(Fx.call(s::isShowing));
		});
	}

	/** Triggers a quit, waits for the confirmation and answers No. */
	static void answerNo(Runnable quit) throws Throwable {
		// The quit is posted without waiting, so this thread can look for the dialog while it is
		// open.
		Platform.runLater(quit);
		Fx.await(() -> confirmation() != null);
		DialogPane p = Fx.call(QuitTest::confirmation);
		assertTrue(p != null, "no \"Close and quit?\" dialog");
		Fx.call(() -> {
			((Button) p.lookupButton(ButtonType.NO)).fire();
			return null;
		});
		// Waiting for the dialog to go stops the next quit from finding this dialog.
		Fx.await(() -> confirmation() == null);
	}

	static DialogPane confirmation() {
		// Searches every open window for a dialog pane whose content text is the quit question,
		// and returns null when none is open.
		for (Window w : Window.getWindows()) {
			if (w.getScene() != null && w.getScene().getRoot() instanceof DialogPane
					&& "Close and quit?".equals(((DialogPane) w.getScene().getRoot()).getContentText())) {
				return (DialogPane) w.getScene().getRoot();
			}
		}
		return null;
	}
}
