/*
 * Keeps a help icon's tooltip in step with a form item's validity. The tooltip shows the item's
 * issue reason while it has one, and the data type summary help otherwise.
 */
package arc.gui.jfx.form;

import arc.gui.form.Form;
import arc.gui.form.FormItem;
import arc.gui.form.FormItemListener;
import arc.gui.jfx.widget.TooltipUtil;

import javafx.scene.Node;

public class ErrorIconHandler {

    private Node _helpIcon;
    private HelpTextHandler _hth;
    private String _dataTypeSummaryHelp;
    private FormItem _fi;

    public ErrorIconHandler(Node hi, Form form, FormItem fi, HelpTextHandler hth, String dataTypeSummaryHelp) {

        _helpIcon = hi;
        _fi = fi;

        _dataTypeSummaryHelp = dataTypeSummaryHelp;

        // refresh the tooltip whenever the item's validity changes
        form.addRenderListener(fi, new FormItemListener() {

            @Override
            public void itemPropertyChanged(FormItem f, FormItem.Property property) {
                // Only VALIDITY changes refresh the tooltip. A value change alone is ignored, so
                // an edit updates the icon only if it also fires a validity notification.
                switch (property) {
                case VALIDITY:
                    setStatus();
                    break;
                default:
                    break;
                }
            }

            @Override
            public void itemValueChanged(FormItem f) {
            }
        });

        // initial setting
        if (_fi.issue() != null) {
            // When the item starts with no issue, no tooltip is installed here; the summary
            // appears only after a later validity change.
            setStatus();
        }

    }

    /**
     * The issue is read again on each call, so the listener can run this at any time.
     */
    private void setStatus() {
        if (_fi.issue() != null) {
            TooltipUtil.install(_helpIcon, _fi.reasonForIssue());
        } else {
            TooltipUtil.install(_helpIcon, _dataTypeSummaryHelp);
        }
    }

}
