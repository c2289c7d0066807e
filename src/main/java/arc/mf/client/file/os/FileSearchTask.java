package arc.mf.client.file.os;

import arc.mf.client.agent.task.Task;
import arc.mf.client.file.LocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists one page of the entries of a folder that pass a filter, ordered by name (ignoring case).
 * Run it with execute(); then files() holds the page and total() the number of entries that pass.
 */
public class FileSearchTask extends Task {

	public static final String TYPE = "file.search";

	private File _dir;
	private LocalFile.Filter _filter;
	private long _start;
	private int _size;
	private List<File> _files;
	private long _total;

	public FileSearchTask(File dir, LocalFile.Filter filter, long start, int size) {
		super(null, TYPE);
		_dir = dir;
		_filter = filter;
		_start = start;
		_size = size;
	}

	@Override
	protected void doExecute() throws Throwable {
		File[] all = _dir.listFiles();
		List<File> matched = new ArrayList<File>();
		if (all != null) {
			Arrays.sort(all, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
			for (File f : all) {
				if (_filter.include(f)) {
					matched.add(f);
				}
			}
		}
		_total = matched.size();
		int from = (int) Math.min(Math.max(_start, 0), _total);
		int to = (int) Math.min((long) from + _size, _total);
		_files = new ArrayList<File>(matched.subList(from, to));
	}

	/**
	 * The page, empty when the folder cannot be read or the start is past the end.
	 */
	public List<File> files() {
		return _files;
	}

	public long total() {
		return _total;
	}
}
