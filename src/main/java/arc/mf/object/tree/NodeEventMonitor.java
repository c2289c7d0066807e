/*
 * Routes system events to node listeners through one shared subscriber on SystemEventChannel.
 * subscribe records a node, a listener and a filter, and registers the subscriber when the first
 * entry arrives. unsubscribe deregisters it once the list empties. The channel asks for the
 * combined filters and passes each event back, and each entry hands the events that match its
 * filter to its node.
 */
package arc.mf.object.tree;

import arc.mf.client.util.DynamicBoolean;
import arc.mf.event.Filter;
import arc.mf.event.Subscriber;
import arc.mf.event.SystemEvent;
import arc.mf.event.SystemEventChannel;

import java.util.ArrayList;
import java.util.List;

public class NodeEventMonitor {

	private static class EventSubscriber implements Subscriber {

		@Override
		public void process(SystemEvent se) throws Throwable {
			NodeEventMonitor.process(se);
		}

		@Override
		public List<Filter> systemEventFilters() {
			return NodeEventMonitor.systemEventFilters();
		}

	}

	private static class NodeEvent {

		private RemoteNode _n;
		private NodeListener _l;
		private Filter _f;

		public NodeEvent(RemoteNode n, DynamicBoolean descend, NodeListener l) {
			_n = n;
			_l = l;
			// The filter is computed once, when subscribing, from the descend value passed in.
			_f = n.systemEventFilter(descend);
		}

		public RemoteNode node() {
			return _n;
		}

		public Filter filter() {
			return _f;
		}

		public void process(SystemEvent se) throws Throwable {
			if (se.matches(_f)) {
				_n.process(se, _l);
			}
		}

		@Override
		public String toString() {
			return _n.toString();
		}
	}

	private static List<NodeEvent> _events = null;
	private static Subscriber _subscriber = new EventSubscriber();

	public static synchronized Object subscribe(RemoteNode n,
			DynamicBoolean descend, NodeListener l) {
		if (_events == null) {
			_events = new ArrayList<NodeEvent>(2);
		}
		NodeEvent ne = new NodeEvent(n, descend, l);
		_events.add(ne);
		// A size of one means the list was empty before this add, so the subscriber is registered
		// once rather than per entry.
		if (_events.size() == 1) {
			SystemEventChannel.add(_subscriber);
		}
		return ne;
	}

	public static synchronized void unsubscribe(Object key) {
		if (_events == null) {
			return;
		}
		if (key == null) {
			return;
		}
		// The key is the NodeEvent returned by subscribe; any other object matches nothing, so
		// remove leaves the list unchanged.
		_events.remove(key);
		if (_events.isEmpty()) {
			SystemEventChannel.remove(_subscriber);
		}
	}

	private static synchronized List<Filter> systemEventFilters() {
		if (_events == null) {
			return null;
		}
		List<Filter> fs = new ArrayList<Filter>(_events.size());
		for (NodeEvent ne : _events) {
			Filter f = ne.filter();
			// Equal filters from different entries are sent to the channel once.
			if (!fs.contains(f)) {
				fs.add(ne.filter());
			}
		}
		return fs;
	}

	private static synchronized void process(SystemEvent se) throws Throwable {
		if (_events == null) {
			return;
		}
		// The loop runs over a copy, so a listener that subscribes or unsubscribes on this same
		// thread while processing cannot disturb the iteration.
		List<NodeEvent> nes = new ArrayList<NodeEvent>();
		nes.addAll(_events);
		for (NodeEvent ne : nes) {
			ne.process(se);
		}
	}
}
