package arc.mf.client.file;

import java.util.List;

/**
 * Receives a page of the files of a folder: the entry indexes asked for (start, end inclusive), the
 * number of entries in the folder, and the files of the page.
 */
public interface FileHandler {
	public void process(long start, long end, long total, List<LocalFile> files);
}
