/*
 * Declares one callback method that receives three long counts and a list of files.
 */
package arc.mf.client.util;

import java.io.File;
import java.util.List;

public interface FileHandler {
	public void process(long archived, long fileCount, long filesSeen, List<File> files);
}
