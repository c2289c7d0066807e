/*
 * Supplies the event filter that NodeEventMonitor watches and handles matching events for a
 * listener.
 */
package arc.mf.object.tree;

import arc.mf.client.util.DynamicBoolean;
import arc.mf.event.Filter;
import arc.mf.event.SystemEvent;

public interface RemoteNode {

	Filter systemEventFilter(DynamicBoolean descend);

	void process(SystemEvent se, NodeListener ul) throws Throwable;

}
