package arc.mf.widgets.asset.namespace;

import arc.gui.object.register.ObjectUpdateListener;
import arc.mf.client.util.DynamicBoolean;
import arc.mf.event.Filter;
import arc.mf.event.Subscriber;
import arc.mf.event.SystemEvent;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.mf.model.asset.namespace.events.NamespaceEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards modify and rename events for a single collection to an update listener.
 */
public class NamespaceGUISubscriber implements Subscriber {

    private NamespaceRef _ns;
    private ObjectUpdateListener _ol;

    public NamespaceGUISubscriber(NamespaceRef ns, ObjectUpdateListener ol) {
        _ns = ns;
        _ol = ol;
    }

    @Override
    public List<Filter> systemEventFilters() {
        // A single filter, so that only namespace events for this collection's path are delivered.
        Filter f = new Filter("namespace", _ns.path(), DynamicBoolean.FALSE);
        List<Filter> fs = new ArrayList<Filter>(1);
        fs.add(f);
        return fs;
    }

    /**
     * The cast relies on the namespace filter delivering only NamespaceEvent instances.
     */
    @Override
    public void process(SystemEvent se) throws Throwable {
        NamespaceEvent nse = (NamespaceEvent) se;
        NamespaceRef ns = nse.namespace();
        NamespaceEvent.Action action = nse.action();
        // MODIFY notifies the listener with the collection, RENAME with its new path; every other
        // action is ignored.
        if (action.equals(NamespaceEvent.Action.MODIFY)) {
            _ol.updated(ns);
        } else if (action.equals(NamespaceEvent.Action.RENAME)) {
            _ol.updated(nse.child());
        }
    }

}
