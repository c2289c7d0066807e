package arc.mf.desktop;

import arc.mf.desktop.server.Session;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.text.Text;
import javafx.stage.Stage;

/**
 * Test support for tests that need the JavaFX toolkit (run them under xvfb-run): runs code on the
 * FX thread, starts a window and reads the text a node shows.
 */
public final class Fx {

	private Fx() {
	}

	public interface Work<T> {
		T call() throws Throwable;
	}

	/** Runs c on the FX thread (starting the toolkit once) and returns its result. */
	public static <T> T call(Work<T> c) throws Throwable {
		try {
			Platform.startup(() -> {
			});
			Platform.setImplicitExit(false);
		} catch (IllegalStateException alreadyStarted) {
		}
		CompletableFuture<T> r = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				r.complete(c.call());
			} catch (Throwable t) {
				r.completeExceptionally(t);
			}
		});
		try {
			return r.get(20, TimeUnit.SECONDS);
		} catch (java.util.concurrent.ExecutionException e) {
			throw e.getCause();
		}
	}

	public interface StageWork {
		void run(Stage s) throws Throwable;
	}

	/**
	 * Starts a window, as start does on a new stage, with its settings under the given home; runs
	 * the checks on it, then hides it and puts back Java's user.home and the logon handler.
	 */
	public static void started(Path home, StageWork start, StageWork checks) throws Throwable {
		String was = System.getProperty("user.home");
		System.setProperty("user.home", home.toString());
		try {
			Stage s = call(() -> {
				Stage st = new Stage();
				start.run(st);
				return st;
			});
			checks.run(s);
			call(() -> {
				s.hide();
				return null;
			});
		} finally {
			System.setProperty("user.home", was);
			Session.setLogonHandler(null);
		}
	}

	/** Waits up to 20 s until the condition, checked on the FX thread, holds. */
	public static void await(Supplier<Boolean> condition) throws Throwable {
		for (int i = 0; i < 200 && !call(condition::get); i++) {
			Thread.sleep(100);
		}
	}

	/** The texts shown by the node and its descendants, one a line. */
	public static String text(Node n) {
		StringBuilder sb = new StringBuilder();
		if (n instanceof Text) {
			sb.append(((Text) n).getText()).append('\n');
		} else if (n instanceof Labeled) {
			sb.append(((Labeled) n).getText()).append('\n');
		} else if (n instanceof TextInputControl) {
			sb.append(((TextInputControl) n).getText()).append('\n');
		}
		if (n instanceof Parent) {
			for (Node c : ((Parent) n).getChildrenUnmodifiable()) {
				sb.append(text(c));
			}
		}
		return sb.toString();
	}
}
