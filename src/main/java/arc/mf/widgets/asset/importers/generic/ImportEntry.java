/*
 * Holds one local file or folder chosen for import: its read and size totals, the JavaFX Text
 * nodes that show them, a completion flag, an attached statistics task and a validity. The
 * constructor seeds the totals from the file itself. When a namespace is given, it asks the server
 * whether an asset of that name already exists there. The count and size setters keep the Text
 * nodes in step, and listeners are told once the existence check has been handled.
 */
package arc.mf.widgets.asset.importers.generic;

import arc.mf.client.ServerClient;
import arc.mf.client.file.LocalFile;
import arc.mf.client.file.os.FileStatisticsTask;
import arc.mf.client.util.IsNotValid;
import arc.mf.client.util.IsValid;
import arc.mf.client.util.StateChangeListener;
import arc.mf.client.util.StateChangeListenerRegistry;
import arc.mf.client.util.Validity;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.service.ServiceRef;
import arc.mf.model.service.ServiceTransform;
import arc.utils.DataSize;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.text.Text;

public class ImportEntry {

	private LocalFile _file;

	private Text _total;

	private Text _size;

	private long _totalCanRead;

	private long _totalSize;

	private long _totalNbFiles;

	private boolean _complete;

	private FileStatisticsTask _st;

	private StateChangeListenerRegistry _sl = new StateChangeListenerRegistry();

	private Validity _v = IsValid.INSTANCE;

	/**
	 * Seeds the totals so a plain file shows 1 readable file and its length, and anything else
	 * shows 0 and 0 until the statistics setters update them. With a namespace at path "/a" and a
	 * file named "x.txt", the service is asked about id "path=/a/x.txt". Without a namespace no
	 * check is made and the entry stays valid.
	 */
	public ImportEntry(LocalFile lf, NamespaceRef ns) throws Throwable {
		_file = lf;
		_totalCanRead = lf.isFile() ? 1 : 0;
		_totalNbFiles = _totalCanRead;
		_totalSize = lf.isFile() ? lf.length() : 0;
		_total = new Text(String.valueOf(_totalCanRead));
		_size = new Text(DataSize.bytesToString(_totalSize));
		if (ns != null) {
			XmlStringWriter w = new XmlStringWriter();
			w.add("id", "path=" + ns.path() + "/" + lf.name());
			new ServiceRef("asset.exists").call(w.document(),
					new ServiceTransform<Void>() {
						@Override
						public Void transform(XmlDoc.Element se,
								List<ServerClient.Output> outputs)
								throws Throwable {
							// A missing "exists" element reads as false, so the entry stays valid.
							boolean e = se.booleanValue("exists", false);
							if (e) {
								_v = new IsNotValid("An asset with this name already exists.");
							}
							// Listeners are notified whether or not the name was taken, so they
							// can re-read valid() once the check is done.
							_sl.changed();
							return null;
						}
					}).execute();
		}
	}

	public LocalFile file() {
		return _file;
	}

	public String name() {
		return _file.name();
	}

	public String path() {
		return _file.path();
	}

	public Node totalGUI() {
		return _total;
	}

	public long totalNbFiles() {
		return _totalNbFiles;
	}

	/**
	 * Only the stored value changes here; no display node shows the total file count.
	 */
	public void setTotalNbFiles(long total) {
		_totalNbFiles = total;
	}

	public long totalNbFilesCanRead() {
		return _totalCanRead;
	}

	/**
	 * Keeps the readable-count Text node in step with the stored value.
	 */
	public void setTotalCanRead(long total) {
		_totalCanRead = total;
		_total.setText(String.valueOf(total));
	}

	public Node sizeGUI() {
		return _size;
	}

	public long totalSize() {
		return _totalSize;
	}

	/**
	 * The size node shows the byte count formatted by DataSize.bytesToString.
	 */
	public void setSize(long size) {
		_totalSize = size;
		_size.setText(DataSize.bytesToString(size));
	}

	public boolean complete() {
		return _complete;
	}

	public void setComplete(boolean complete) {
		_complete = complete;
	}

	public String description() {
		return path();
	}

	public Node iconURL(int size) {
		return this._file.icon(size);
	}

	public void setTask(FileStatisticsTask st) {
		_st = st;
	}

	public FileStatisticsTask task() {
		return _st;
	}

	public Validity valid() {
		return _v;
	}

	public void addListener(StateChangeListener l) {
		_sl.add(l);
	}

	public void remmoveListener(StateChangeListener l) {
		_sl.remove(l);
	}

}
