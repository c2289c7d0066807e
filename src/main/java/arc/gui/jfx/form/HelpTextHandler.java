/*
 * A mouse handler that holds a field's static help text together with summary and detailed help
 * that a DynamicHelpController can supply later through the callbacks registered in the
 * constructor.
 */
package arc.gui.jfx.form;

import arc.gui.form.DynamicDetailedHelp;
import arc.gui.form.DynamicHelpController;
import arc.gui.form.DynamicSummaryHelp;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

public class HelpTextHandler implements EventHandler<MouseEvent>
{
    private String _helpText;
    private String _summaryHelp;
    private String _detailedHelp;
    
    public HelpTextHandler(String helpText, DynamicHelpController dhc)
	{
		_helpText = helpText;
		_summaryHelp = null;
		_detailedHelp = null;
		// Without a controller the dynamic texts stay null; with one, each callback overwrites the
		// stored text, so only the latest value is kept.
		if (dhc != null) {
    		dhc.setSummaryHelp(new DynamicSummaryHelp() {				
				@Override
				public void setSummaryHelpText(String text) {
					_summaryHelp = text;
				}
			});
    		dhc.setDetailedHelp(new DynamicDetailedHelp() {				
				@Override
				public void setDetailedHelpText(String detail) {
					_detailedHelp = detail;
				}
			});
		}
	}
    
    @Override
    public void handle(MouseEvent event) {
        StringBuffer sb = new StringBuffer();
        if (_helpText!=null) {
            sb.append(_helpText);
            sb.append("\n\n");
        }
        if (_detailedHelp==null) {
            if (_summaryHelp != null) {
                sb.append(_summaryHelp);
                sb.append("\n\n");
            }
        } else {
            sb.append(_detailedHelp);
            sb.append("\n\n");
        }
    }
}
