/*
 * Carries a server broadcast: a priority, a title, message lines, a time and the sending user,
 * published under the "server.broadcast" system event name.
 */
package arc.mf.model.server.events;

import arc.mf.event.SystemEvent;
import arc.mf.model.authentication.UserRef;

import java.util.Collection;
import java.util.Date;

public class BroadcastEvent extends SystemEvent {

	public static final String SYSTEM_EVENT_NAME = "server.broadcast";
	/**
	 * Enum constant names must match the reply's priority text once upper-cased, since that
	 * conversion relies on Priority.valueOf.
	 */
	public enum Priority {
		INFORMATIONAL, WARNING, CRITICAL
	};
	private Priority _p;
	private String _title;
	private Collection<String> _msgs;
	private Date _when;
	private UserRef _user;

	public BroadcastEvent(Priority p,String title, Collection<String> messages, 
			Date when,UserRef user) {
		// The second argument to the superclass is null; all payload lives in this subclass's
		// fields.
		super(SYSTEM_EVENT_NAME, null);
		_p = p;
		_title = title;
		_msgs = messages;
		_when = when;
		_user = user;
	}

	public Priority priority() {
		return _p;
	}

	public String title() {
		return _title;
	}

	public Collection<String> messages() {
		return _msgs;
	}
	
	public Date when(){
		return _when;
	}

	public UserRef by() {
		return _user;
	}

}
