/*
 * Runs guiResult on the JavaFX application thread: at once when already there, otherwise queued
 * with Platform.runLater.
 */
package arc.mf.client.future;

import arc.mf.client.util.UnhandledException;

import javafx.application.Platform;

/**
 * A FutureResult whose guiResult runs on the JavaFX application thread.
 */
public abstract class FutureGuiResult<T> extends FutureResult<T> {

	public FutureGuiResult() {
	}

	public abstract void guiResult(T r) throws Throwable;

	@Override
	public void result(final T r) throws Throwable {
		if (Platform.isFxApplicationThread()) {
			guiResult(r);
			return;
		}
		// The queued run happens after result() has returned, so its errors cannot reach the
		// future and are reported here instead.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				try {
					guiResult(r);
				} catch (Throwable t) {
					UnhandledException.report("Delivering result", t);
				}
			}
		});
	}

}
