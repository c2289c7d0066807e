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

    private final Action _action;

    public SystemScheduleEvent(long eventId, Action action) {
        super(TYPE, String.valueOf(eventId));
        _action = action;
    }

    public Action action() {
        return _action;
    }

}
