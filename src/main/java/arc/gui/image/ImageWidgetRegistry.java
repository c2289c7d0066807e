/*
 * Keeps one static table from image type to factory, shared by the whole program. create picks the
 * factory by the image's type() value and falls back to a replaceable default factory for untyped
 * images.
 */
package arc.gui.image;

import java.util.HashMap;
import java.util.Map;

public class ImageWidgetRegistry {
	
	private static Map<String,ImageWidgetFactory> _fs = new HashMap<String,ImageWidgetFactory>();
	
	private static ImageWidgetFactory _default = new ImageWidgetFactory() {
		@Override
		public Image create(Image i) {
			if (i == null)
				return null;
			return i.copy();
		}
	};
	
	public static void setDefaultFactory(ImageWidgetFactory f) {
		_default = f;
	}
	
	/**
	 * A second registration for the same type replaces the first.
	 */
	public static void register(String type, ImageWidgetFactory f) {
		_fs.put(type, f);
	}
	
	public static Image create(Image i) {
		if (i == null)
			return null;
		
		// Untyped images, such as ResourceImage, skip the table and go to the default factory,
		// which returns a copy.
		if (i.type() == null)
			return _default.create(i);
		
		String type = i.type();
		
		ImageWidgetFactory ff = _fs.get(type);
		
		// A typed image with no registered factory fails with an AssertionError rather than
		// returning null.
		if (ff == null)
			throw new AssertionError("There is no registered image factory for image type: " + type);
		return ff.create(i);
	}
}
