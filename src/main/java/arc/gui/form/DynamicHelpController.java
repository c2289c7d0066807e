package arc.gui.form;

/**
 * Where a form item's help text goes once the form is shown: the widget showing the help
 * registers itself here.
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
}
