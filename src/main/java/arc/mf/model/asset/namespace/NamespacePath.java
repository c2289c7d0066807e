/*
 * Compares namespace paths as strings, treating a path without a leading slash as absolute.
 */
package arc.mf.model.asset.namespace;

import arc.utils.ObjectUtil;

public class NamespacePath {

	public static boolean isOrIsDescendant(String ancestor, String path) {
		
		if (ObjectUtil.equals(ancestor, path)) {
			return true;
		}
		return isDescendant(ancestor, path);
	}
	
	public static boolean isDescendant(String ancestor, String path) {
		
		if (ancestor == null || path == null) {
			return false;
		}
		String prefix = absolute(ancestor);
		if (!prefix.endsWith("/")) {
			prefix = prefix + "/";
		}
		String p = absolute(path);
		// Example: "/a" with "/ab" gives false, because "/ab" lacks the prefix "/a/". "/a" with
		// "a/b" gives true, and a path equal to the prefix gives false.
		return p.startsWith(prefix) && p.length() > prefix.length();
	}
	
	public static String absolute(String path) {
		
		return path.startsWith("/") ? path : "/" + path;
	}
	
}
