package arc.mf.client.agent.modules.asset;

import java.io.File;

/**
 * Helpers for writing downloaded files beside ones that already exist.
 */
public class AssetDownloadUtils {

	/**
	 * The first free name of the form "base (n).ext" in the same folder, n counting from 1. For
	 * example "photo.jpg" gives "photo (1).jpg", then "photo (2).jpg". A name with no extension (or
	 * only a leading dot) gets the number at its end.
	 */
	public static File nextAvailableFilename(File f) {
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		if (dot <= 0) {
			return nextAvailableFilename(f, "");
		}
		return nextAvailableFilename(f, name.substring(dot));
	}

	/**
	 * As above, with the given suffix kept at the end: "photo.jpg.meta.xml" with suffix
	 * ".meta.xml" gives "photo.jpg (1).meta.xml". A name that does not end with the suffix is
	 * numbered at its end.
	 */
	public static File nextAvailableFilename(File f, String suffix) {
		String name = f.getName();
		if (suffix == null || !name.endsWith(suffix)) {
			suffix = "";
		}
		String base = name.substring(0, name.length() - suffix.length());
		File parent = f.getParentFile();
		for (int n = 1;; n++) {
			File nf = new File(parent, base + " (" + n + ")" + suffix);
			if (!nf.exists()) {
				return nf;
			}
		}
	}
}
