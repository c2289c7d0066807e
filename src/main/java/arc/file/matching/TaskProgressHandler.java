package arc.file.matching;

import java.io.File;

/**
 * Told how the processing of a root file goes: begin and end around it, and completed with the
 * number of items consumed and skipped and of bytes sent since the last call.
 */
public interface TaskProgressHandler {

	void begin(File f) throws Throwable;

	void completed(long nbConsumed, long nbSkipped, long nbBytes) throws Throwable;

	void end() throws Throwable;
}
