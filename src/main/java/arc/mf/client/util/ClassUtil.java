package arc.mf.client.util;

public class ClassUtil {

	/**
	 * The name after the last '.', e.g. "a.b.Button" gives "Button".
	 */
	public static String stripPackage(String name) {
		return name.substring(name.lastIndexOf('.') + 1);
	}

}
