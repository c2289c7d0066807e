/*
 * next() returns current() and then clears the field, so afterwards hasNext() is false and
 * current() throws.
 */
package arc.file.matching;

import java.io.File;
import java.util.NoSuchElementException;

/**
 * Gives one file, once.
 */
public class SingleFileIterator implements FileIterator {

	private File _f;

	/**
	 * A null file gives an iterator that is empty from the start.
	 */
	public SingleFileIterator(File f) {
		_f = f;
	}

	@Override
	public boolean hasNext() {
		return _f != null;
	}

	@Override
	public File current() {
		if (_f == null) {
			throw new NoSuchElementException();
		}
		return _f;
	}

	@Override
	public File next() {
		File f = current();
		_f = null;
		return f;
	}
}
