/*
 * Shows confirmation dialogs for ending the program or the session, each modal to the given owner
 * window.
 */
package arc.mf.desktop;

import arc.exception.ThrowableUtil;
import arc.mf.desktop.server.Session;
import arc.utils.ActionListener;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Modality;
import javafx.stage.Window;

public class EndSession {

	/**
	 * Confirming exits the JVM with status 0, so this method returns only when the user declined,
	 * and then it returns false.
	 */
	public static boolean quit(Window owner) {
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Close and quit?", ButtonType.YES, ButtonType.NO);
		alert.initModality(Modality.WINDOW_MODAL);
		alert.initOwner(owner);
		alert.showAndWait();
		if (alert.getResult() == ButtonType.YES) {
			System.exit(0);
		}
		return false;
	}

	/**
	 * With no listener, nothing is asked. On YES the server session is ended through
	 * Session.disconnect inside ThrowableUtil's error handling and the listener gets true; on NO
	 * it gets false.
	 */
	public static void logout(Window owner, ActionListener l) {
		if (l == null) {
			return;
		}
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Logout?",
				ButtonType.YES, ButtonType.NO);
		alert.initModality(Modality.WINDOW_MODAL);
		alert.initOwner(owner);
		alert.showAndWait();
		boolean logoff = (alert.getResult() == ButtonType.YES);
		if (logoff) {
			ThrowableUtil.runWithError("Logging off",
					new ThrowableUtil.RunnableWithError() {
						@Override
						public void run() throws Throwable {
							Session.disconnect();
						}
					});
		}
		l.executed(logoff);
	}

}
