package arc.file.matching;

import java.io.File;

/**
 * Steps through the files a compiler is to process.
 */
public interface FileIterator {

	boolean hasNext();

	/**
	 * The file next() would give, without moving on.
	 */
	File current();

	/**
	 * Gives the current file and moves past it.
	 */
	File next();
}
