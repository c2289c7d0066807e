/*
 * Holds shared icon descriptions for common dialog states, plus helpers that turn any Image into a
 * copy or a JavaFX node. create and node work on a copy, so the shared constants themselves are
 * never handed out by these helpers. Sizes are in pixels; HELP has no size and loads at its own
 * dimensions.
 */
package arc.gui.image;

import javafx.scene.Node;

public class StandardImages {

	/**
	 * No size is given, so width and height stay -1 and the icon shows at its intrinsic size.
	 */
	public static final ResourceImage HELP = new ResourceImage("/resources/images/help.png");
	
	public static final ResourceImage INFORMATION = new ResourceImage("/resources/images/Information.png",32,32);

	public static final ResourceImage QUESTION = new ResourceImage("/resources/images/Question.png",32,32);

	public static final ResourceImage WARNING = new ResourceImage("/resources/images/Warning.png",32,32);

	public static final ResourceImage ERROR = new ResourceImage("/resources/images/Error.png",32,32);

	/**
	 * Uses the same resource and size as ERROR.
	 */
	public static final ResourceImage STOP = new ResourceImage("/resources/images/Error.png",32,32);

	public static final ResourceImage BUSY = new ResourceImage("/resources/images/busy.gif",16,16);

	public static final ResourceImage DISABLED = new ResourceImage("/resources/images/Disabled.png",32,32);

	public static final ResourceImage BLANK = new ResourceImage("/resources/images/blank.gif",1,1);

	public static final ResourceImage LOCK = new ResourceImage("/resources/images/Lock.png",24,24);

	/**
	 * Copies directly without consulting ImageWidgetRegistry, so registered factories do not apply
	 * here. Null gives null.
	 */
	public static Image create(Image i) {
		if (i == null)
			return null;
		
		return i.copy();
	}
	
	/**
	 * Null in, null out. Otherwise the node is built from a fresh copy.
	 */
	public static Node node(Image i) {
		Image c = create(i);
		if (c == null)
			return null;
		
		return c.nodeCopy();
	}
}
