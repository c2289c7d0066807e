package arc.file.matching;

import arc.streams.StreamCopy;

import java.io.File;
import java.io.OutputStream;
import java.util.List;

/**
 * What a consumer is handed: the files (below the compiler's root) and a way to write their
 * content, a single file or an archive of them, to a stream.
 */
public interface ConsumerInput {

	File sourceRoot() throws Throwable;

	List<File> sourceFiles() throws Throwable;

	/**
	 * False when nothing was written.
	 */
	boolean copyTo(OutputStream os, StreamCopy.AbortCheck ac) throws Throwable;
}
