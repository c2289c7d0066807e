package arc.gui.image;

import arc.gui.jfx.widget.Resizeable;
import arc.gui.jfx.widget.image.ImageLoadHandler;
import arc.gui.jfx.widget.tip.SupportsToolTip;

/**
 * A widget showing an image, which can be copied, rescaled and watched for load events.
 */
public abstract class ImageWidget implements SupportsToolTip, Resizeable {

	/**
	 * Returns a copy of this image widget at its intrinsic width and height.
	 */
	public abstract ImageWidget copyOf();
	
	/**
	 * Returns a scaled copy of the image widget.
	 */
	public abstract ImageWidget resizeCopyOf(int w, int h);

	public abstract void addLoadHandler(ImageLoadHandler handler);

}
