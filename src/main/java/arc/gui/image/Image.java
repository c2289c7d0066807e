package arc.gui.image;

import javafx.scene.Node;

/**
 * An image with a size and an optional type key that selects its widget factory.
 */
public interface Image {
	
	/**
	 * The image type. If null, the image widget factory 
	 * that handles these images is up to the application.
	 */
	public String type();
	
	public Node nodeCopy();

	public Image copy();

	public int width();

	public int height();
}
