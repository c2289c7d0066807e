/*
 * A time span on an asset in seconds, where equal ends mark a single point. It is read from a
 * "time-range" child, or from a "timecode" child whose SMPTE strings are converted at a fixed
 * 29.97 frames per second. It is always written back in the "time-range" form.
 */
package arc.mf.model.asset.annotation;

import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

public class TimeRange extends Location {

    private double _start;
    private double _end;

    protected TimeRange(XmlDoc.Element xe) throws Throwable {
        super(Type.TIME_RANGE);
        XmlDoc.Element re = xe.element("time-range");
        // With neither child present, start and end keep their default of zero.
        if (re == null) {
            XmlDoc.Element tce = xe.element("timecode");
            if (tce != null) {
                SMPTETimeCode start = SMPTETimeCode.parse(tce.value("start"));
                SMPTETimeCode end = SMPTETimeCode.parse(tce.value("end"));
                // A missing or unreadable start timecode sets both ends to -1.
                if (start == null) {
                    _start = -1;
                    _end = -1;
                } else {
                    _start = start.convertToSeconds(29.97);
                    // A missing or unreadable end makes the range a point at the start.
                    if (end == null) {
                        _end = _start;
                    } else {
                        _end = end.convertToSeconds(29.97);
                    }
                }
            }
        } else {
            _start = re.doubleValue("start");
            _end = re.doubleValue("end", _start);
        }
    }

    public TimeRange(double start, double end) {
        super(Type.TIME_RANGE);
        _start = start;
        _end = end;
    }

    public double start() {
        return _start;
    }

    public double end() {
        return _end;
    }

    public double duration() {
        return _end - _start;
    }

    public boolean isTimePoint() {
        return _start == _end;
    }

    public void save(XmlWriter w) throws Throwable {
        w.push("time-range");
        w.add("start", _start);
        w.add("end", _end);
        w.pop();
    }

    @Override
    public int compareTo(Location ol) {
        if (ol instanceof TimeRange) {
            TimeRange tr = (TimeRange) ol;
            // Only the start is compared: starts 12.5 and 10 give dt 2.5 and a result of 1, and
            // equal starts give 0 whatever the ends.
            double dt = start() - tr.start();
            if (dt < 0) {
                return -1;
            } else if (dt > 0) {
                return 1;
            } else {
                return 0;
            }
        } else {
            // A time range sorts before any other kind of location.
            return -1;
        }
    }
}
