package arc.mf.desktop.ui.util;

import arc.mf.client.util.UnhandledException;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a web address in the user's browser, on a thread of its own so the caller is not held up.
 * Where the desktop cannot browse, xdg-open is asked instead. A failure is reported, not thrown.
 */
public class BrowserLauncher {

	public static void launch(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
						Desktop.getDesktop().browse(new URI(url));
					} else {
						new ProcessBuilder("xdg-open", url).start();
					}
				} catch (Throwable t) {
					UnhandledException.report("Opening " + url + " in a browser", t);
				}
			}
		}, "Browser launcher").start();
	}
}
