package arc.gui.jfx.widget;

/**
 * Interface indicating that implementing classes can respond to resize events.
 *
 */
public interface Resizeable {

    /**
     * Width and height are whole numbers, unlike the double sizes JavaFX nodes use.
     */
    public int width();

    public int height();

    public void addResizeListener(ResizeListener rl);

    public void removeResizeListener(ResizeListener rl);

}
