/*
 * Handle returned when monitoring a collection; cancelling removes its subscriber from the system
 * event channel, stopping further updates.
 */
package arc.mf.widgets.asset.namespace;

import arc.gui.object.register.ObjectUpdateHandle;
import arc.mf.event.Subscriber;
import arc.mf.event.SystemEventChannel;

public class NamespaceObjectUpdateHandle implements ObjectUpdateHandle {

    private Subscriber _s;

    public NamespaceObjectUpdateHandle(Subscriber s) {
        _s = s;
    }

    @Override
    public void cancel() {
        SystemEventChannel.remove(_s);
    }

}
