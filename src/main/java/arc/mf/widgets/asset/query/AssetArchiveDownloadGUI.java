/*
 * Dialog content for downloading every asset matched by a query as one archive file. Building the
 * form fills the directory with the last one used and at once starts a server query that sums
 * content sizes. When the reply arrives, updateData sets the size and count fields and the flags
 * that the validity check reads. Until then, or when the count is zero, the form stays invalid;
 * after that only the directory decides. Listeners in _sl re-run validation on directory changes
 * and after the reply. execute stores the directory and queues a transfer task, and display wraps
 * the form in a dialog whose button calls execute.
 */
package arc.mf.widgets.asset.query;

import arc.exception.ThrowableUtil;
import arc.gui.ValidatedInterfaceComponent;
import arc.gui.dialog.DialogProperties;
import arc.gui.form.Field;
import arc.gui.form.Form;
import arc.gui.jfx.widget.dialog.Dialog;
import arc.gui.jfx.widget.util.WindowProvider;
import arc.mf.client.ServerClient;
import arc.mf.client.agent.modules.asset.AssetArchiveDownloadTask;
import arc.mf.client.util.ActionListener;
import arc.mf.client.util.AsynchronousAction;
import arc.mf.client.util.IsNotValid;
import arc.mf.client.util.MustBeValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.StateChangeListenerRegistry;
import arc.mf.client.util.Validity;
import arc.mf.desktop.ui.util.ApplicationThread;
import arc.mf.dtype.EnumerationType;
import arc.mf.dtype.FileType;
import arc.mf.dtype.StringType;
import arc.mf.model.asset.AssetServices;
import arc.mf.model.service.ServiceTransform;
import arc.mf.widgets.asset.actions.AssetDownloadGUI;
import arc.mf.widgets.asset.actions.AssetShareGUI;
import arc.mf.widgets.asset.transfer.TransferManager;
import arc.mf.widgets.asset.transfer.TransferTask;
import arc.utils.DataSize;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.io.File;
import java.util.List;

import javafx.scene.Node;
import javafx.stage.Window;

public class AssetArchiveDownloadGUI extends ValidatedInterfaceComponent
		implements AsynchronousAction {

	public static final int WIDTH = 400;
	public static final int HEIGHT = 200;

	private Field<File> _location;
	private Field<String> _sizeF;
	private Field<String> _countR;

	/**
	 * Running totals that start at zero and are added to on the application thread in updateData.
	 */
	private long _size;
	private long _count;

	private Form _f;

	/**
	 * Listeners registered through the MustBeValid below; sending to them makes the dialog
	 * re-check validity.
	 */
	private StateChangeListenerRegistry _sl;

	/**
	 * Stays false until the query reply has been handled; while false the form reports
	 * "Calculating space."
	 */
	private boolean _spaceResolved;

	private boolean _nothingToDownload;

	private String _where;

	private String _filename;

	private Field<String> _archiveFormat;

	public AssetArchiveDownloadGUI(String label, String query, String filename)
			throws Throwable {
		_sl = new StateChangeListenerRegistry();
		_where = query;
		_filename = filename;
		createGUI(label);
	}

	public Node gui() throws Throwable {
		return _f.gui();
	}

	protected void createGUI(String label) throws Throwable {
		_f = new Form();

		_sizeF = new Field<String>("Size", new StringType(10),
				"The size of the content", 1, 1);
		_sizeF.setReadOnly();
		_sizeF.setValue("calculating ...");

		_countR = new Field<String>("Count", new StringType(10),
				"The number of items", 1, 1);
		_countR.setReadOnly();
		_countR.setValue("calculating ...");

		_location = new Field<File>("Directory", new FileType(true, true, true),
				"The download location", 1, 1);
		_location.addChangeListener(new StateChangeListener() {

			public void notifyOfChangeInState() throws Throwable {
				// A null notification is enough to trigger a validity re-check, so the dialog
				// button follows the directory field.
				_sl.send(null);
			}
		});

		File lastDir = AssetDownloadGUI.lastDir();
		if (lastDir != null) {
			_location.setValue(lastDir);
		}

		_archiveFormat = new Field<String>("Archive format",
				new EnumerationType(AssetShareGUI.ARCHIVE_FORMATS),
				"Archive format", 0, 1);
		// Defaults to the first entry of ARCHIVE_FORMATS, so a value is always selected.
		_archiveFormat.setValue(AssetShareGUI.ARCHIVE_FORMATS[0]);

		_f.add(_sizeF);
		_f.add(_countR);
		_f.add(_location);
		_f.add(_archiveFormat);

		// Runs after every field exists, because the reply handler writes into _sizeF and _countR.
		resolveSpace(_where);

		addMustBeValid(new MustBeValid() {

			public boolean changed() {
				return _f.changed();
			}

			public void addChangeListener(StateChangeListener sl) {
				_sl.add(sl);
			}

			public void removeChangeListener(StateChangeListener sl) {
				_sl.remove(sl);
			}

			public Validity valid() {
				if (!_spaceResolved) {
					return new IsNotValid("Calculating space.");
				}
				if (_nothingToDownload) {
					return new IsNotValid("Nothing to download.");
				}
				return _location.valid();
			}
		});

	}

	@Override
	public void execute(ActionListener l) throws Throwable {

		File lastDir = _location.value();
		AssetDownloadGUI.setLastDir(lastDir);
		String format = AssetShareGUI.formatFor(_archiveFormat.value());
		// The name is the given filename plus the lower-cased format; for filename "results" and a
		// format of "ZIP" this writes results.zip into the chosen directory.
		File f = new File(lastDir, _filename + "." + format.toLowerCase());
		TransferTask t = new AssetArchiveDownloadTask(f, _where, format);
		TransferManager.addTask(t);
	}

	private void resolveSpace(String where) throws Throwable {
		XmlStringWriter w = new XmlStringWriter();
		// The query text goes in as where, and the sum action over the content/size xpath asks the
		// server to add up content sizes.
		w.add("where", where);
		w.add("action", "sum");
		w.add("xpath", "content/size");
		AssetServices.ASSET_QUERY.call(w.document(),
				new ServiceTransform<Void>() {
					public Void transform(XmlDoc.Element se,
							List<ServerClient.Output> outputs)
							throws Throwable {
						// A null reply counts as empty: both values are zero, which marks the form
						// as having nothing to download.
						if (se == null) {
							updateData(0, 0);
							return null;
						}
						long size = se.longValue("value", 0);
						// The sum is read from the value element and the count from its nbe
						// attribute; either one defaults to 0 when missing.
						long count = se.longValue("value/@nbe", 0);
						updateData(size, count);
						return null;
					}
				}).execute();
	}

	private void updateData(long size, long count) {
		// The flags are set on the calling thread. The field updates are posted to the application
		// thread because they touch JavaFX controls.
		if (count == 0) {
			_nothingToDownload = true;
		}
		_spaceResolved = true;
		ApplicationThread.executeWithError("Asset archive download GUI",
				new ThrowableUtil.RunnableWithError() {

					public void run() throws Throwable {
						// Totals are accumulated rather than replaced; with the single reply from
						// resolveSpace they equal that reply's size and count.
						_size += size;
						_count += count;
						String s = DataSize.bytesToString(_size);
						String c = String.valueOf(_count);
						_sizeF.setValue(s);
						_countR.setValue(c);
						// Sent after the fields change, so validity is re-evaluated with both
						// flags already set.
						_sl.send(null);
					}
				});

	}

	public static void display(WindowProvider wp, String label, String query,
			String fileName) throws Throwable {
		// A null provider leaves the dialog without an owner window.
		Window owner = wp == null ? null : wp.window();
		final AssetArchiveDownloadGUI adg = new AssetArchiveDownloadGUI(label,
				query, fileName);
		DialogProperties dp = new DialogProperties("Download as Archive", adg);
		dp.setOwner(owner);
		dp.setSize(WIDTH, HEIGHT);
		dp.setCancelLabel("Cancel");
		dp.setButtonLabel("Download as Archive");
		dp.setButtonAction(new AsynchronousAction() {

			public void execute(ActionListener l) throws Throwable {
				adg.execute(l);
			}
		});
		Dialog.postDialog(dp);
	}

}
