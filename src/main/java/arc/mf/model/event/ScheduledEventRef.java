/*
 * A reference to a scheduled event that holds the summary fields from a listing element. Resolving
 * it calls schedule.event.describe with the event's time and id. The reply then goes to
 * ScheduledEventRegistry, which builds the matching ScheduledEvent subclass.
 */
package arc.mf.model.event;

import arc.mf.object.ObjectRef;
import arc.utils.Transformer;
import arc.xml.XmlDoc;
import arc.xml.XmlStringWriter;

import java.util.Date;
import java.util.List;

public class ScheduledEventRef extends ObjectRef<ScheduledEvent> {

	public static final String OBJECT_TYPE = "Event";
	
	public ScheduledEventRef(XmlDoc.Element xe) throws Throwable {
		// at/@time is read as milliseconds for Date. resolveServiceArgs sends _at.getTime() back,
		// so the same number round-trips unchanged.
		_at = new Date(xe.longValue("at/@time"));
		_id = xe.longValue("@id");
		_name = xe.value("name");
		// failed and can-control default to false when the attributes are absent.
		_failed = xe.booleanValue("@failed", false);
		_canControl = xe.booleanValue("@can-control", false);
	}
	
	public Date at() {
		return _at;
	}
	
	public long id() {
		return _id;
	}
	
	public String name() {
		return _name;
	}
	
	public boolean failed() {
		return _failed;
	}
	
	public boolean canControl() {
		return _canControl;
	}
	
	@Override
	protected void resolveServiceArgs(XmlStringWriter w) throws Throwable {
		w.add("at", _at.getTime());
		w.add("id", _id);

	}

	@Override
	protected String resolveServiceName() {
		return "schedule.event.describe";
	}

	@Override
	protected ScheduledEvent instantiate(XmlDoc.Element xe) throws Throwable {
		return ScheduledEventRegistry.create(xe);
	}

	@Override
	public String referentTypeName() {
		return OBJECT_TYPE;
	}

	@Override
	public String idToString() {
		return String.valueOf(_id);
	}
	
	
	
	/**
	 * Wraps each named child element in a reference without resolving it.
	 */
	public static List<ScheduledEventRef> events(XmlDoc.Element xe, String name) throws Throwable {
		return xe.elements(name,new Transformer<XmlDoc.Element, ScheduledEventRef>() {
			@Override
			public ScheduledEventRef transform(XmlDoc.Element se) throws Throwable {
				return new ScheduledEventRef(se);
			}
		});
	}
	
	
	private Date _at;
	private long _id;
	private String _name;
	private boolean _failed, _canControl;
	
}
