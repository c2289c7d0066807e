/*
 * Decides whether character c may be typed into a field holding value.
 */
package arc.gui.jfx.widget.filter;

public interface KeyPressFilter {

    public boolean allow(String value, char c);

}
