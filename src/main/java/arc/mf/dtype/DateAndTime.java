package arc.mf.dtype;

import java.util.Date;

/**
 * A date that records whether it carries a time of day.
 */
public class DateAndTime extends Date {

    private boolean _hasTime;

    public DateAndTime(long time, boolean hasTime) {
        super(time);
        _hasTime = hasTime;
    }

}
