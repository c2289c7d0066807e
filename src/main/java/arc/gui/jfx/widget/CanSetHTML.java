package arc.gui.jfx.widget;

/**
 * Interface indicating that implementing widget can set and render HTML.
 *
 */
public interface CanSetHTML {

    /**
     * The string passed in is expected to hold HTML markup, not plain text.
     */
    public void setHTML(String html);
}
