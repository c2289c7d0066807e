/*
 * Receives a form item's detailed help text to display.
 */
package arc.gui.form;

public interface DynamicDetailedHelp {

    public void setDetailedHelpText(String text);
}
