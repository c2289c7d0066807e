package arc.mf.model.event;

import arc.mf.event.SystemEvent;

/**
 * A change to a scheduled event, whose id is the event's object.
 */
public class SystemScheduleEvent extends SystemEvent {

    public static final String TYPE = "schedule.event";

    public static enum Action {
        CREATE, MODIFY, DESTROY
    }

    public SystemScheduleEvent(long eventId, Action action) {
        super(TYPE, String.valueOf(eventId));
    }

}
