package arc.gui.form;

/**
 * Lets a form item change its help text after the form is shown. The widget showing the help
 * registers where the text goes; the item's owner sets the text.
 */
public class DynamicHelpController {

    private DynamicSummaryHelp _summary;
    private DynamicDetailedHelp _detailed;

    public void setSummaryHelp(DynamicSummaryHelp h) {
        _summary = h;
    }

    public void setDetailedHelp(DynamicDetailedHelp h) {
        _detailed = h;
    }

    /**
     * Does nothing until a widget has registered.
     */
    public void setSummaryHelpText(String text) {
        if (_summary != null) {
            _summary.setSummaryHelpText(text);
        }
    }

    public void setDetailedHelpText(String text) {
        if (_detailed != null) {
            _detailed.setDetailedHelpText(text);
        }
    }
}
