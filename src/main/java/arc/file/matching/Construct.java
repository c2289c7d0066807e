package arc.file.matching;

import java.io.File;
import java.io.FileFilter;

/**
 * How a kind of file is consumed: which files it takes (a filter; none takes every file), the MIME
 * types given to them, and whether they are sent one by one or packed as one archive.
 */
public class Construct {

	/**
	 * Takes every file and sends it as it is.
	 */
	public static final Construct DEFAULT = new Construct("default", null, null, null, false, -1, null, false, true);

	private String _name;
	private FileFilter _filter;
	private String _logicalType;
	private String _encapsulationType;
	private boolean _archive;
	private int _archiveLevel;
	private String _archiveAttributes;
	private boolean _fileAsReference;
	private boolean _importEmptyDirectories;

	public Construct(String name, FileFilter filter, String logicalType, String encapsulationType, boolean archive,
			int archiveLevel, String archiveAttributes, boolean fileAsReference, boolean importEmptyDirectories) {
		_name = name;
		_filter = filter;
		_logicalType = logicalType;
		_encapsulationType = encapsulationType;
		_archive = archive;
		_archiveLevel = archiveLevel;
		_archiveAttributes = archiveAttributes;
		_fileAsReference = fileAsReference;
		_importEmptyDirectories = importEmptyDirectories;
	}

	public String name() {
		return _name;
	}

	public String displayName() {
		return _name;
	}

	public boolean include(FileSystemCompiler fsc, File f) {
		return _filter == null || _filter.accept(f);
	}

	public String logicalType() {
		return _logicalType;
	}

	public String encapsulationType() {
		return _encapsulationType;
	}

	public boolean archive() {
		return _archive;
	}

	/**
	 * The compression level of the archive (0-9, -1 for the default).
	 */
	public int archiveLevel() {
		return _archiveLevel;
	}

	public String archiveAttributes() {
		return _archiveAttributes;
	}

	/**
	 * True when the consumer records where the file is instead of taking its content.
	 */
	public boolean fileAsReference() {
		return _fileAsReference;
	}

	public boolean importEmptyDirectories() {
		return _importEmptyDirectories;
	}

	/**
	 * Consumes the iterator's current file (a folder with all it holds) and moves past it.
	 */
	public boolean process(FileSystemCompiler fsc, FileIterator fit, Consumer consumer, boolean abortOnLocalError,
			boolean abortOnRemoteError) throws Throwable {
		File f = fit.next();
		fsc.consume(this, f.getAbsolutePath(), f, consumer, new Attributes(), abortOnLocalError, abortOnRemoteError);
		return true;
	}
}
