/*
 * Opens the About view and checks that it shows the desktop's version and build date and, once
 * fetched from the signed-in server, the server's version.
 */
package arc.mf.desktop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.mf.desktop.server.SignedIn;

import org.junit.jupiter.api.Test;

/** About: the desktop's version and build time, and the server's version. */
class AboutTest {

	@Test
	void aboutShowsTheDesktopAndServerVersions() throws Throwable {
		// Signs in first so the server version can be fetched.
		SignedIn.server();
		About a = Fx.call(() -> new About("/resources/MF-Explorer-small.png"));
		Fx.await(() -> Fx.text(a).contains("Server version: "));
		String t = Fx.call(() -> Fx.text(a));
		assertTrue(t.contains("Desktop version: " + Desktop.version() + "   built: " + Desktop.buildDate()), t);
		// (?s) lets .* cross line breaks, and \S+ needs a non-empty version after the label.
		assertTrue(t.matches("(?s).*Server version: \\S+.*"), t);
	}
}
