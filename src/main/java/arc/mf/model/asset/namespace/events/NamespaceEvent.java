/*
 * Represents a "namespace" system event about a namespace, an optional child namespace and an
 * action, keeping the raw event element for callers. The superclass receives the namespace path as
 * the event's object. matches compares that path with a subscription filter's object, using the
 * filter's descend flag and the action to choose between an exact comparison and an ancestry test.
 */
package arc.mf.model.asset.namespace.events;

import arc.mf.event.Filter;
import arc.mf.event.SystemEvent;
import arc.mf.model.asset.namespace.NamespacePath;
import arc.mf.model.asset.namespace.NamespaceRef;
import arc.xml.XmlDoc;

public class NamespaceEvent extends SystemEvent {

    public static final String SYSTEM_EVENT_NAME = "namespace";

    public static enum Action {
        CREATE, MODIFY, MEMBERS, DESTROY, RENAME
    }

    private XmlDoc.Element _xe;
    private NamespaceRef _ns;
    private NamespaceRef _child;
    private Action _action;

    public NamespaceEvent(XmlDoc.Element xe, NamespaceRef ns, NamespaceRef child, Action action) {
        // ns must be non-null here, since its path becomes the event object.
        super(SYSTEM_EVENT_NAME, ns.path());
        _xe = xe;
        _ns = ns;
        _child = child;
        _action = action;
    }

    public XmlDoc.Element element() {
        return _xe;
    }

    public Action action() {
        return _action;
    }

    public NamespaceRef namespace() {
        return _ns;
    }

    public NamespaceRef child() {
        return _child;
    }

    @Override
    public boolean matches(Filter f) {
        if (!this.type().equals(f.type())) {
            return false;
        }
        if (f.descend()) {
            // With descend set, create and destroy still need an exact path match, while rename
            // and all other actions call isOrIsDescendant with the event and filter paths in
            // opposite argument orders.
            switch (_action) {
            case CREATE:
            case DESTROY:
                if (!this.object().equals(f.object())) {
                    return false;
                }
                break;
            case RENAME:
                if (!NamespacePath.isOrIsDescendant(this.object(), f.object())) {
                    return false;
                }
                break;
            default:
                if (!NamespacePath.isOrIsDescendant(f.object(), this.object())) {
                    return false;
                }
                break;
            }
        } else {
            if (!this.object().equals(f.object())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return _action + ": " + _ns + ", " + _child;
    }

}
