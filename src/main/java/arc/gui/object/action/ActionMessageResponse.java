/*
 * Turns an object message reply into an ActionListener result: a non-null response counts as
 * success and a null one as failure, and with no listener the reply is ignored.
 */
package arc.gui.object.action;

import arc.mf.client.util.ActionListener;
import arc.mf.object.ObjectMessageResponse;

public class ActionMessageResponse<T> implements ObjectMessageResponse<T> {

    private ActionListener _l;

    public ActionMessageResponse(ActionListener l) {
        _l = l;
    }

    @Override
    public void responded(T r) throws Throwable {
        if (_l == null) {
            return;
        }
        if (r == null) {
            _l.executed(false);
        } else {
            _l.executed(true);
        }
    }
}
