/*
 * Placeholder image with a fixed resource and a caller-chosen size, left untyped.
 */
package arc.gui.image;

public class TempImage extends ResourceImage {

	public TempImage(int width, int height) {
		super("/resources/images/exclamation.png", width, height);
	}

	@Override
	public String type() {
		return null;
	}
}
