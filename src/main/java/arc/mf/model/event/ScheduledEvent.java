/*
 * Models a scheduled server event parsed from XML, with an optional nested Failure record
 * describing retries. events() passes each named child element to ScheduledEventRegistry, which
 * picks the subclass by type or falls back to UnknownEventType. initialize() separately registers
 * a system-event factory, one time only. That factory turns schedule.event notifications into
 * SystemScheduleEvent objects carrying the event id and action.
 */
package arc.mf.model.event;

import arc.mf.client.future.Future;
import arc.mf.event.SystemEvent;
import arc.mf.event.SystemEventFactory;
import arc.mf.event.SystemEventRegistry;
import arc.mf.model.authentication.UserRef;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.Date;
import java.util.List;

import util.IncompleteImplementationException;

public abstract class ScheduledEvent {
	
	/**
	 * Holds the retry details read from a failure element. Fields whose condition is not met keep
	 * Java defaults: false, 0 or null.
	 */
	public static class Failure {
		
		protected Failure(XmlDoc.Element xe) throws Throwable {
			_count = xe.intValue("count");
			_lastTime = xe.dateValue("last-time");
			_willRetry = xe.booleanValue("will-retry");
			// The retry time and the seconds to retry are read only when will-retry is true.
			// Otherwise willRetryAt() returns null and retryInSecs() returns 0.
			if (_willRetry) {
				_retryAt = xe.dateValue("will-retry-at");
				_inSecs = xe.longValue("will-retry-at/@in-secs");
			}
			_maxNbRetries = xe.intValue("max-nb-retries");
			// The retry interval is read only when max-nb-retries is positive, so with 0 retries
			// retryIntervalSecs() returns 0.
			if (_maxNbRetries>0) {
				_retryInterval = xe.intValue("retry-interval");
			}
		}
		
		public int count() {
			return _count;
		}
		
		public Date lastTime() {
			return _lastTime;
		}
		
		public boolean willRetry() {
			return _willRetry;
		}
		
		public Date willRetryAt() {
			return _retryAt;
		}
		
		/** Seconds to next retry */
		public long retryInSecs() {
			return _inSecs;
		}
		
		public int maxNbRetries() {
			return _maxNbRetries;
		}
		
		public int retryIntervalSecs() {
			return _retryInterval;
		}
		
		
		private int _count;
		private Date _lastTime;
		
		private boolean _willRetry;
		private Date _retryAt;
		private long _inSecs;
		
		private int _maxNbRetries;
		private int _retryInterval;
		
	}
	
	public ScheduledEvent(long id) {
		_id = id;
	}
	
	public ScheduledEvent(XmlDoc.Element xe) throws Throwable {
		_id = xe.longValue("@id");
		_at = xe.dateValue("at");
		// inSecs is -1 when the at element has no in-secs attribute, so a missing value is told
		// apart from zero.
		_inSecs = xe.longValue("at/@in-secs", -1L);
		_type = xe.value("@type");
		_name = xe.value("name");
		_canControl = xe.booleanValue("@can-control", false);
		_creator = UserRef.create(xe.element("creator"));
		// failure() stays null for events that have no failure element.
		XmlDoc.Element fe = xe.element("failure");
		if (fe!=null) {
			_failure = new Failure(fe);
		}
	}

	public long id() {
		return _id;
	}
	
	public String type() {
		return _type;
	}
	
	public Date at() {
		return _at;
	}
	
	public long inSecs() {
		return _inSecs;
	}
	
	public String name() {
		return _name;
	}
	
	public UserRef creator() {
		return _creator;
	}
	
	public boolean canControl() {
		return _canControl;
	}
	
	public Failure failure() {
		return _failure;
	}
	
	
	/**
	 * Each child element with the given name goes through the registry, so one list can hold mixed
	 * subclasses.
	 */
	public static List<ScheduledEvent> events(XmlDoc.Element xe, String name) throws Throwable {
		return xe.elements(name, new Transformer<XmlDoc.Element, ScheduledEvent>() {
			@Override
			public ScheduledEvent transform(XmlDoc.Element se) throws Throwable {
				return ScheduledEventRegistry.create(se);
			}
		});
	}
	
	public Future<Void> cancel() throws Throwable {
		   XmlStringWriter w = new XmlStringWriter();
		   w.add("id", new String[]{
			   "at",
			   String.valueOf(_at.getTime())
		   }, _id);
		   IncompleteImplementationException.throwUnchecked(this.getClass().getName());
		   return null;
	}
	
	public Future<Void> dispatchNow() throws Throwable {
		   XmlStringWriter w = new XmlStringWriter();
		   w.add("id", new String[]{
			   "at",
			   String.valueOf(_at.getTime())
		   }, _id);
		   IncompleteImplementationException.throwUnchecked(this.getClass().getName());
		   return null;
	}

	
	private long _id;
	private Date _at;
	private long _inSecs;
	private String _type;
	private String _name;
	private UserRef _creator;
	private boolean _canControl;
	private Failure _failure;
 

	private static boolean _init=false;
	
	public static void initialize() {
    	// Make sure that system event handler(s) have been configured...
		if (_init) {
			return;
		}
		SystemEventRegistry.add("schedule.event", new SystemEventFactory() {	
			@Override
			public SystemEvent instantiate(String type, XmlDoc.Element ee) throws Throwable {
				long id = ee.longValue("object");
				// The action text is upper-cased before Enum.valueOf, so "abc" is looked up as
				// ABC. A value with no matching constant throws IllegalArgumentException.
				SystemScheduleEvent.Action action = SystemScheduleEvent.Action.valueOf(ee.value("action").toUpperCase());
				return new SystemScheduleEvent(id, action);
			}
		});
    	_init = true;
	}
}
