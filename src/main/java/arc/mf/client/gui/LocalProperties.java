package arc.mf.client.gui;

import arc.xml.XmlDoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The application's local settings: one XML document kept in a file under the user's home.
 */
public class LocalProperties {

	private static final String FILE_NAME = "properties.xml";

	private static File _file;
	private static XmlDoc.Element _props;

	/**
	 * Keeps the settings in ~/.NAME/properties.xml.
	 */
	public static synchronized void setLocationToUserHome(String name) throws Throwable {
		_file = new File(new File(System.getProperty("user.home"), "." + name), FILE_NAME);
		_props = null;
	}

	/**
	 * The settings document (read on first use), or null when no location has been set.
	 */
	public static synchronized XmlDoc.Element properties() throws Throwable {
		if (_props == null && _file != null) {
			if (_file.exists()) {
				try (InputStream in = new FileInputStream(_file)) {
					_props = new XmlDoc().parse(in);
				}
			} else {
				_props = new XmlDoc.Element("properties");
			}
		}
		return _props;
	}

	public static synchronized void save() throws Throwable {
		if (_props == null || _file == null) {
			return;
		}
		_file.getParentFile().mkdirs();
		Files.write(_file.toPath(), _props.toString().getBytes(StandardCharsets.UTF_8));
	}

}
