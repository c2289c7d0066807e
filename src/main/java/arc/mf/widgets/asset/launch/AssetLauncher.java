/*
 * Opens an asset's content with the local desktop application. It resolves the asset when given a
 * reference, shows a wait cursor meanwhile, and downloads the content into the user's Downloads
 * folder with decompression on. It registers the download with the TransferManager, and once the
 * download finishes without failing it launches the file on a separate thread. Assets with no
 * content, zero-size content or content not immediately downloadable are skipped.
 */
package arc.mf.widgets.asset.launch;

import arc.mf.client.agent.modules.asset.AssetContentKey;
import arc.mf.client.agent.modules.asset.AssetDownloadTask;
import arc.mf.client.agent.task.Task;
import arc.mf.client.agent.task.TaskStateChangeListener;
import arc.mf.client.file.LocalOSFile;
import arc.mf.client.util.UnhandledException;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.AssetContent;
import arc.mf.model.asset.AssetRef;
import arc.mf.model.asset.task.AssetDownloadControls;
import arc.mf.object.ObjectResolveHandler;
import arc.mf.session.ServiceErrorHandler;
import arc.mf.widgets.asset.transfer.TransferManager;
import arc.mf.widgets.asset.transfer.TransferTask;
import arc.utils.ListUtil;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import javafx.scene.Cursor;
import javafx.stage.Window;

public class AssetLauncher {

	/**
	 * Every download goes to the Downloads folder under the user's home directory.
	 */
	private static final String DOWNLOADS = System.getProperty("user.home")
			+ File.separator + "Downloads";

	/**
	 * The cursor change is posted to the application thread, so this may be called from resolve or
	 * service callbacks.
	 */
	private void setCursor(final Window w, final Cursor c) {
		ApplicationThread.execute(new Runnable() {
			public void run() {
				w.getScene().setCursor(c);
			}
		});
	}

	/**
	 * Shows a wait cursor while the reference resolves. Every outcome resets it: a null asset, a
	 * service error, or doOpen for a resolved asset.
	 */
	private AssetLauncher(Window w, AssetRef ar) throws Throwable {
		setCursor(w, Cursor.WAIT);
		ar.resolve(new ObjectResolveHandler<Asset>() {
			@Override
			public void resolved(Asset a) throws Throwable {
				if (a == null) {
					setCursor(w, Cursor.DEFAULT);
					return;
				}
				doOpen(w, a);
			}
		}, new ServiceErrorHandler() {
			@Override
			public boolean handle(String context, String service, String args,
					int nbOutputs, Throwable se) {
				setCursor(w, Cursor.DEFAULT);
				// Returning false leaves the error to be handled further along.
				return false;
			}
		});
	}

	public static void open(Window w, AssetRef ar) throws Throwable {
		new AssetLauncher(w, ar);
	}

	private AssetLauncher(Window w, Asset a) throws Throwable {
		doOpen(w, a);
	}

	/**
	 * Resets the cursor first, so both constructors end with the default cursor even when nothing
	 * is opened.
	 */
	private void doOpen(Window w, Asset a) throws Throwable {
		setCursor(w, Cursor.DEFAULT);
		AssetContent ac = a.content();
		if (ac == null) {
			return;
		}
		if (ac.size() == 0 || !ac.status().state().immediatelyDownloadable()) {
			return;
		}
		downloadAndLaunch(w, a, true);
	}

	public static void open(Window w, Asset a) throws Throwable {
		new AssetLauncher(w, a);
	}

	private void downloadAndLaunch(Window owner, Asset a, boolean decompress)
			throws Throwable {

		AssetDownloadControls dc = new AssetDownloadControls();
		dc.setDecompress(decompress);
		// Creates the Downloads folder if it is absent; any result from mkdirs is ignored.
		new File(DOWNLOADS).mkdirs();

		// The key names the asset's current version and content id and uses the asset name, so the
		// downloaded file is identified by these.
		AssetContentKey key = new AssetContentKey(a.id(), a.version(), a
				.content().id(), false, a.name());

		final TransferTask download = new AssetDownloadTask(
				ListUtil.addTo(null, key), dc, new LocalOSFile(DOWNLOADS));

		// Only a finished, non-failed state leads to a launch, using the task's current file name.
		download.addStateChangeListener(new TaskStateChangeListener() {
			public void stateChanged(Task.State state) {
				if (state.finished() && !state.failed()) {
					String f = download.currentFile();
					openInDesktop(f, download);
				}
			}
		});

		// The listener is attached before start so a finish cannot be missed; the task is then
		// added to the TransferManager.
		download.start();
		TransferManager.addTask(download);

	}

	/**
	 * Checks the task state again, so a null file name or a failed or aborted task opens nothing.
	 */
	private void openInDesktop(String fn, TransferTask download) {
		if (fn == null) {
			return;
		}

		Task.State s = download.state();
		if (s.failed() || s.aborted()) {
			return;
		}

		final File f = new File(fn);

		// Open on a separate thread so the desktop launch does not block the caller
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					Desktop.getDesktop().open(f);
				} catch (IOException e) {
					// A failed launch is reported, not thrown, because it happens on the new
					// thread.
					UnhandledException.report("Launching file in the local desktop", e);
				}
			}

		};

		new Thread(r).start();

	}

}
