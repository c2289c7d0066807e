/*
 * Receives a form item's summary help text to display.
 */
package arc.gui.form;

public interface DynamicSummaryHelp {

    public void setSummaryHelpText(String text);
}
