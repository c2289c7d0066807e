package arc.mf.client.agent.modules.asset;

import arc.mf.client.ServerClient;
import arc.mf.client.agent.task.Task;
import arc.mf.client.file.LocalFile;
import arc.mf.desktop.server.Session;
import arc.mf.model.asset.Asset;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.task.AssetImportControls;
import arc.mf.widgets.asset.transfer.TransferTask;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Uploads local files and folders. Into a collection, each file becomes an asset with the file as
 * its content (asset.create :namespace :name ... with the content as input), and each folder a
 * child collection of the same name, created when first needed (asset.namespace.exists, then
 * asset.namespace.create); empty folders are created too when the controls ask for it. Into an
 * asset, the first file becomes its content (asset.set :id). The name in the controls names the
 * asset of a single file; type, description and metadata apply to every asset. Unreadable files
 * are skipped. The first failure stops the upload.
 */
public class AssetImportTask extends Task implements TransferTask {

	public static final String TYPE = "asset.import";

	/**
	 * One thing to do: upload file into namespace under name, or (file null) make the namespace.
	 */
	static final class Item {
		final String namespace;
		final File file;
		final String name;

		Item(String namespace, File file, String name) {
			this.namespace = namespace;
			this.file = file;
			this.name = name;
		}
	}

	private String _ns;
	private long _assetId;
	private List<LocalFile> _files;
	private AssetImportControls _ic;
	private long _startTime;
	private long _totalSize;
	private long _processed;
	private long _nbProcessed;
	private long _nbSkipped;
	private File _current;
	private long _currentSize;
	private long _currentProcessed;
	private Set<String> _namespaces = new HashSet<String>();

	private AssetImportTask(String ns, long assetId, List<LocalFile> files, AssetImportControls ic, long estSize) {
		super(null, TYPE);
		_ns = ns;
		_assetId = assetId;
		_files = files;
		_ic = ic;
		_totalSize = estSize;
	}

	public static AssetImportTask create(NamespaceRef ns, List<LocalFile> files, AssetImportControls ic,
			long estSize) {
		return new AssetImportTask(ns.path(), -1, files, ic, estSize);
	}

	public static AssetImportTask create(Asset a, List<LocalFile> files, AssetImportControls ic, long estSize) {
		return new AssetImportTask(null, a.id(), files, ic, estSize);
	}

	/**
	 * What uploading files into the namespace ns means, in order: a folder's files (by name) come
	 * before its subfolders' items, and a subfolder with nothing to upload is listed only when
	 * emptyFolders is set. name, when given, names a single plain file.
	 */
	static List<Item> items(String ns, List<File> files, String name, boolean emptyFolders) {
		List<Item> items = new ArrayList<Item>();
		boolean single = files.size() == 1 && !files.get(0).isDirectory();
		for (File f : files) {
			if (f.isDirectory()) {
				addFolder(items, child(ns, f.getName()), f, emptyFolders);
			} else {
				items.add(new Item(ns, f, single && name != null ? name : f.getName()));
			}
		}
		return items;
	}

	private static void addFolder(List<Item> items, String ns, File dir, boolean emptyFolders) {
		File[] fs = dir.listFiles();
		if (fs == null) {
			fs = new File[0];
		}
		Arrays.sort(fs, Comparator.comparing(File::getName));
		int before = items.size();
		for (File f : fs) {
			if (!f.isDirectory()) {
				items.add(new Item(ns, f, f.getName()));
			}
		}
		for (File f : fs) {
			if (f.isDirectory()) {
				addFolder(items, child(ns, f.getName()), f, emptyFolders);
			}
		}
		if (items.size() == before && emptyFolders) {
			items.add(new Item(ns, null, null));
		}
	}

	private static String child(String ns, String name) {
		return ns.endsWith("/") ? ns + name : ns + "/" + name;
	}

	@Override
	protected void doExecute() throws Throwable {
		_startTime = System.currentTimeMillis();
		List<File> files = new ArrayList<File>();
		for (LocalFile lf : _files) {
			files.add(new File(lf.path()));
		}
		ServerClient.Connection cxn = Session.connection();
		try {
			if (_ns == null) {
				for (File f : files) {
					if (f.isFile() && f.canRead()) {
						upload(cxn, null, f, null);
						break;
					}
				}
				return;
			}
			_namespaces.add(_ns);
			for (Item i : items(_ns, files, _ic.name(), _ic.importEmptyFolders())) {
				checkIfAborted();
				createNamespace(cxn, i.namespace);
				if (i.file == null) {
					continue;
				}
				if (!i.file.canRead()) {
					skipped(i.file.length());
					continue;
				}
				upload(cxn, i.namespace, i.file, i.name);
			}
		} finally {
			cxn.close();
		}
	}

	/**
	 * Makes the namespace and any missing parents, once per task.
	 */
	private void createNamespace(ServerClient.Connection cxn, String ns) throws Throwable {
		if (_namespaces.contains(ns)) {
			return;
		}
		int i = ns.lastIndexOf('/');
		createNamespace(cxn, i <= 0 ? "/" : ns.substring(0, i));
		XmlStringWriter w = new XmlStringWriter();
		w.add("namespace", ns);
		XmlDoc.Element re = cxn.execute("asset.namespace.exists", w.document());
		if (re == null || !re.booleanValue("exists", false)) {
			cxn.execute("asset.namespace.create", w.document());
		}
		_namespaces.add(ns);
	}

	/**
	 * asset.create into ns (or, with ns null, asset.set of the task's asset) with the file as
	 * content.
	 */
	private void upload(ServerClient.Connection cxn, String ns, File f, String name) throws Throwable {
		XmlStringWriter w = new XmlStringWriter();
		if (ns == null) {
			w.add("id", _assetId);
		} else {
			w.add("namespace", ns);
			w.add("name", name);
		}
		if (_ic.type() != null) {
			w.add("type", _ic.type());
		}
		if (_ic.description() != null) {
			w.add("description", _ic.description());
		}
		if (_ic.allowIncompleteMeta()) {
			w.add("allow-incomplete-meta", true);
		}
		if (_ic.allowInvalidMeta()) {
			w.add("allow-invalid-meta", true);
		}
		if (_ic.meta() != null) {
			w.add(_ic.meta(), true);
		}
		String mimeType = Files.probeContentType(f.toPath());
		synchronized (this) {
			_current = f;
			_currentSize = f.length();
			_currentProcessed = 0;
		}
		try (InputStream in = new Counted(new FileInputStream(f))) {
			cxn.execute(ns == null ? "asset.set" : "asset.create", w.document(),
					new ServerClient.Input(mimeType == null ? "application/octet-stream" : mimeType, in), null);
		}
		synchronized (this) {
			_nbProcessed++;
		}
	}

	private synchronized void skipped(long size) {
		_nbSkipped++;
		_processed += size;
	}

	/**
	 * Counts the bytes read into the progress, and stops the upload once the task is aborted.
	 */
	private class Counted extends FilterInputStream {
		Counted(InputStream in) {
			super(in);
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (aborted()) {
				throw new ExAborted();
			}
			int n = super.read(b, off, len);
			if (n > 0) {
				synchronized (AssetImportTask.this) {
					_processed += n;
					_currentProcessed += n;
				}
			}
			return n;
		}

		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) == -1 ? -1 : (b[0] & 0xff);
		}
	}

	@Override
	public Direction direction() {
		return Direction.UP;
	}

	@Override
	public synchronized long nbFilesSkipped() {
		return _nbSkipped;
	}

	@Override
	public synchronized long nbFilesProcessed() {
		return _nbProcessed;
	}

	@Override
	public synchronized String currentFile() {
		return _current == null ? null : _current.getAbsolutePath();
	}

	@Override
	public synchronized double currentFileProgress() {
		if (_currentSize == 0) {
			return Double.NaN;
		}
		return ((double) _currentProcessed) / ((double) _currentSize);
	}

	/**
	 * The size estimated when the upload was asked for.
	 */
	@Override
	public synchronized long totalSize() {
		return _totalSize;
	}

	@Override
	public synchronized long totalSizeProcessed() {
		return _processed;
	}

	@Override
	public String origin() {
		String what = _files.size() == 1 ? _files.get(0).name() : _files.size() + " files and folders";
		return _ns == null ? what + " into asset " + _assetId : what + " into " + _ns;
	}

	@Override
	public void cancel() throws Throwable {
		abort();
	}

	@Override
	public void start() throws Throwable {
		submit();
	}

	@Override
	public long startTime() {
		return _startTime;
	}

	@Override
	public QuantityType quantityType() {
		return QuantityType.BYTE;
	}
}
