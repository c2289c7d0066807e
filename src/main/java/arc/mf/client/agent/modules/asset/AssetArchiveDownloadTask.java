/*
 * The download runs in two service calls on one session connection: first a summed query fills the
 * count and expected size, then the archive call streams its output into save. The totals and the
 * byte count are shared with the progress getters, and every read or write of them holds the
 * task's lock. save copies the stream in 64 KiB chunks and checks for an abort after each one. The
 * abort and fail hooks delete the target file.
 */
package arc.mf.client.agent.modules.asset;

import arc.mf.client.ServerClient;
import arc.mf.client.agent.task.Task;
import arc.mf.desktop.server.Session;
import arc.mf.widgets.asset.transfer.TransferTask;
import arc.streams.LongInputStream;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Downloads the assets a query selects as one archive file that the server builds:
 * <code>asset.archive.create :where W :format zip|tar|aarv3</code>, whose output is the archive.
 * The content size of the selection (asset.query :action sum) is the expected size until the
 * archive's own length is known. A cancelled or failed download leaves no partial file.
 */
public class AssetArchiveDownloadTask extends Task implements TransferTask {

	public static final String TYPE = "asset.archive.download";

	private File _file;
	private String _where;
	private String _format;
	private long _startTime;
	private long _nbAssets;
	private long _totalSize;
	private long _processed;

	public AssetArchiveDownloadTask(File file, String where, String format) {
		super(null, TYPE);
		_file = file;
		_where = where;
		_format = format;
	}

	@Override
	protected void doExecute() throws Throwable {
		_startTime = System.currentTimeMillis();
		ServerClient.Connection cxn = Session.connection();
		try {
			XmlStringWriter w = new XmlStringWriter();
			w.add("where", _where);
			w.add("action", "sum");
			w.add("xpath", "content/size");
			XmlDoc.Element re = cxn.execute("asset.query", w.document());
			if (re != null) {
				// The query's sum gives the number of assets as value/@nbe and their total bytes
				// as value. Either one is 0 when it is absent.
				setTotals(re.longValue("value/@nbe", 0), re.longValue("value", 0));
			}
			// An abort during the query is noticed here, so the archive call is never made.
			checkIfAborted();

			w = new XmlStringWriter();
			w.add("where", _where);
			w.add("format", _format);
			cxn.execute("asset.archive.create", w.document(), null, new ServerClient.OutputConsumer() {
				@Override
				protected void consume(XmlDoc.Element re, LongInputStream is) throws Throwable {
					// The stream length is the reply length minus the XML length, or -1 when the
					// server sent no length. With -1 the query's sum stays the expected size. The
					// asset count from the query is kept either way.
					if (is.length() >= 0) {
						setTotals(_nbAssets, is.length());
					}
					save(is);
				}
			});
		} finally {
			// The close runs whether the task succeeds or fails. It clears the session id and
			// hands the connection back to its server's pool.
			cxn.close();
		}
	}

	/**
	 * The count and the size are set together under the lock that the getters hold.
	 */
	private synchronized void setTotals(long nbAssets, long size) {
		_nbAssets = nbAssets;
		_totalSize = size;
	}

	private void save(LongInputStream is) throws Throwable {
		// The path is made absolute so that a bare relative name still has a parent. Any missing
		// folders above the file are created.
		File pd = _file.getAbsoluteFile().getParentFile();
		if (pd != null) {
			pd.mkdirs();
		}
		byte[] buf = new byte[64 * 1024];
		try (OutputStream os = new FileOutputStream(_file)) {
			for (int n; (n = is.read(buf)) != -1;) {
				os.write(buf, 0, n);
				synchronized (this) {
					// This is the same lock that totalSizeProcessed and currentFileProgress read
					// under.
					_processed += n;
				}
				checkIfAborted();
			}
		}
	}

	@Override
	protected void doPostAbortOps() {
		_file.delete();
	}

	@Override
	protected void doPostFailOps() {
		_file.delete();
	}

	@Override
	public Direction direction() {
		return Direction.DOWN;
	}

	@Override
	public long nbFilesSkipped() {
		return 0;
	}

	/**
	 * The assets are counted as processed once the whole archive has arrived.
	 */
	@Override
	public synchronized long nbFilesProcessed() {
		return completed() ? _nbAssets : 0;
	}

	@Override
	public String currentFile() {
		return _file.getAbsolutePath();
	}

	@Override
	public synchronized double currentFileProgress() {
		// A size of 0 means nothing is known, so the result is NaN rather than a division by zero.
		// For example, 5 MB received of 20 MB gives 0.25.
		if (_totalSize == 0) {
			return Double.NaN;
		}
		return ((double) _processed) / ((double) _totalSize);
	}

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
		return "Archive " + _file.getName() + " of query: " + _where;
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
