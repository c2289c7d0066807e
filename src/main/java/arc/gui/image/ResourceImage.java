/*
 * Describes a classpath image by resource path plus an optional display size, and builds JavaFX
 * images and views from it on demand. Each nodeCopy or image call loads the resource again. A size
 * of -1 keeps the image's own size, and type() is null, so the registry's default factory handles
 * these images.
 */
package arc.gui.image;

import java.io.IOException;
import java.io.InputStream;

import javafx.scene.Node;
import javafx.scene.image.ImageView;

public class ResourceImage implements Image {

	private String _resource;
	private int _w;
	private int _h;

	public ResourceImage(String resource, int width, int height) {
		_resource = resource;
		_w = width;
		_h = height;
	}

	public ResourceImage(String resource) {
		this(resource, -1, -1);
	}

	@Override
	public Node nodeCopy() {
		ImageView i = new ImageView(image());
		// Fit sizes are set only when positive, so the -1 default leaves the view at the loaded
		// image's size.
		if (_h > 0) {
			i.setFitHeight(_h);
		}
		if (_w > 0) {
			i.setFitWidth(_w);
		}
		return i;
	}

	public javafx.scene.image.Image image() {
		return image(_w, _h);
	}

	public javafx.scene.image.Image image(int w, int h) {
		InputStream i = getClass().getResourceAsStream(_resource);
		// When no classpath resource matches, the path string is passed to JavaFX as a URL
		// instead.
		if (i == null) {
			return new javafx.scene.image.Image(_resource, w, h, false, false);
		}
		try {
			// The stream constructor reads the image before returning, so the stream can be closed
			// in the finally block.
			return new javafx.scene.image.Image(i, w, h, false, false);
		} finally {
			try {
				i.close();
			} catch (IOException e) {
				// The image is already loaded, so a failed close does not affect it.
			}
		}
	}

	@Override
	public String type() {
		return null;
	}

	@Override
	public ResourceImage copy() {
		// The copy keeps the same path and size.
		return new ResourceImage(_resource, _w, _h);
	}

	@Override
	public int width() {
		return _w;
	}

	@Override
	public int height() {
		return _h;
	}
}
