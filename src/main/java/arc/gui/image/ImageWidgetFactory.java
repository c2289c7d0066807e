/*
 * Turns a source image into the image ImageWidgetRegistry returns for one image type.
 */
package arc.gui.image;

public interface ImageWidgetFactory {
	
	public Image create(Image i);
}
