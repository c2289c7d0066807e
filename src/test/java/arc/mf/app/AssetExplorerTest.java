package arc.mf.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.mf.client.util.UnhandledException;
import arc.mf.desktop.Fx;
import arc.mf.desktop.server.Session;
import arc.mf.desktop.server.SignedIn;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

/** The program's start, the error dialog for an error nobody handled. */
public class AssetExplorerTest {

	@Test
	void startShowsTheLoginScreenWithTheMenuAndTheStatusStrip(@TempDir Path home) throws Throwable {
		String was = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			Stage s = Fx.call(() -> {
				Stage st = new Stage();
				new AssetExplorer().start(st);
				return st;
			});
			Fx.await(() -> Fx.text(s.getScene().getRoot()).contains("Sign in"));
			String t = Fx.call(() -> Fx.text(s.getScene().getRoot()));
			assertTrue(s.getTitle().endsWith(" - Explorer"), s.getTitle());
			assertTrue(t.contains("Domain:") && t.contains("Sign in") && t.endsWith("not connected\n"), t);
			MenuBar bar = Fx.call(() -> (MenuBar) ((VBox) s.getScene().getRoot()).getChildren().get(0));
			assertEquals(List.of("About", "Quit", "Logout"),
					bar.getMenus().get(0).getItems().stream().map(MenuItem::getText).collect(Collectors.toList()));
			Fx.call(() -> {
				s.hide();
				return null;
			});
		} finally {
			System.setProperty("user.home", was);
			Session.setLogonHandler(null);
		}
	}

	@Test
	void anUnhandledErrorShowsTheErrorDialog() throws Throwable {
		SignedIn.server();
		Fx.call(AssetExplorer::new);
		UnhandledException.report("Testing the dialog", new Exception("it broke"));
		Fx.await(() -> dialog() != null);
		Stage d = Fx.call(AssetExplorerTest::dialog);
		String t = Fx.call(() -> Fx.text(d.getScene().getRoot()));
		Fx.call(() -> {
			d.close();
			return null;
		});
		assertTrue(t.contains("Context: Testing the dialog") && t.contains("cause: it broke"), t);
	}

	public static Stage dialog() {
		for (Window w : Window.getWindows()) {
			if (w instanceof Stage && "An error has occurred".equals(((Stage) w).getTitle())) {
				return (Stage) w;
			}
		}
		return null;
	}
}
