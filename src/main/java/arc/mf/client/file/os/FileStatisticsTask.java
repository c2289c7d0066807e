package arc.mf.client.file.os;

import arc.mf.client.agent.task.Task;

import java.io.File;
import java.nio.file.Files;

/**
 * Walks a folder and its subfolders in the background, counting the files, those that can be read,
 * and their total size. The counts grow while it runs; abort() stops the walk.
 */
public class FileStatisticsTask extends Task {

	public static final String TYPE = "file.statistics";

	private File _root;
	private long _nbFiles;
	private long _nbCanRead;
	private long _totalSize;

	public FileStatisticsTask(File root) {
		super(null, TYPE);
		_root = root;
	}

	@Override
	protected void doExecute() throws Throwable {
		walk(_root);
	}

	/**
	 * Linked folders are counted as files and not entered, so a link loop cannot trap the walk.
	 */
	private void walk(File f) throws Throwable {
		checkIfAborted();
		if (f.isDirectory() && !Files.isSymbolicLink(f.toPath())) {
			File[] fs = f.listFiles();
			if (fs != null) {
				for (File c : fs) {
					walk(c);
				}
			}
			return;
		}
		synchronized (this) {
			_nbFiles++;
			if (f.canRead()) {
				_nbCanRead++;
			}
			_totalSize += f.length();
		}
	}

	public synchronized long nbFiles() {
		return _nbFiles;
	}

	public synchronized long nbCanRead() {
		return _nbCanRead;
	}

	public synchronized long totalSize() {
		return _totalSize;
	}
}
