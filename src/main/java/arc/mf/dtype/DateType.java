/*
 * Describes a date data type whose values may or may not carry a time of day, optionally bounded
 * by a minimum and a maximum. It converts between raw values and the client and server string
 * forms. The time setting is a Fuzzy value: the constructors and boolean setter give YES or NO,
 * and relaxedForm() produces MAYBE. value() is the central conversion that validate(),
 * formatForClient() and formatForServer() use for anything that is not already a Date.
 */
package arc.mf.dtype;

import arc.mf.client.util.Fuzzy;
import arc.mf.client.util.DateTime;
import arc.mf.expr.Operator;
import arc.mf.expr.RangeOperator;
import arc.utils.ListUtil;
import arc.xml.XmlDoc;
import arc.xml.XmlWriter;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class DateType extends DataType {

    public static final String TYPE_NAME = "date";
    public static final DateType DATE_AND_TIME = new DateType();
    /**
     * The presets are built at class load. DATE_AND_TIME and DEFAULT are the same instance, so a
     * change made through one is seen through the other.
     */
    public static final DateType DATE_AND_TIME_WITHOUT_SECONDS = dateTimeWithoutSeconds();
    public static final DateType DATE_ONLY = dateOnly();
    public static final DateType DEFAULT = DATE_AND_TIME;

    /**
     * Return a DateType for a date/time from now on.
     */
    public static final DateType futureDateAndTime() {
        DateType dt = new DateType(new Date(), null);
        dt.setIncludeTime(true);
        return dt;
    }

    /**
     * Return a DateType for a date from now on.
     */
    public static final DateType futureDateOnly() {
        DateType dt = new DateType(new Date(), null);
        dt.setIncludeTime(false);
        return dt;
    }

    private static DateType dateOnly() {
        DateType dt = new DateType();
        dt.setIncludeTime(false);
        return dt;
    }

    private static DateType dateTimeWithoutSeconds() {
        DateType dt = new DateType();
        dt.setIncludeTime(true);
        dt.setIncludeSeconds(false);
        return dt;
    }

    public static final List<Operator> OPERATORS = ListUtil.list(
            new Operator("=", "Precisely this day or day and time"),
            new Operator("!=", "Any other than this day or time"),
            new Operator(">", "Any day or time after"),
            new Operator(">=", "Any day or time on or after"),
            new Operator("<", "Any day or time prior to"),
            new Operator("<=", "Any day or to on or prior to"),
            new RangeOperator("Any day or time within the specified range"));

    /**
     * Optional bounds, where null means no limit on that side. They are stored, tested and printed
     * here, but saveRestrictions() never writes them and the XML constructor never reads them.
     */
    private Date _min;
    private Date _max;
    private Fuzzy _time;
    private boolean _includeSeconds = true;

    public DateType() {
        this(null, null);
    }

    public DateType(Date min, Date max) {
        super(TYPE_NAME);
        _min = min;
        _max = max;
        _time = Fuzzy.YES;
    }

    /**
     * Reads only the two time flags from the definition, each defaulting to true when absent.
     * Bounds are not read here, so both start null.
     */
    public DateType(XmlDoc.Element xe) throws Throwable {

        super(TYPE_NAME);

        _min = null;
        _max = null;

        _time = xe.booleanValue(xpath(name(), "time"), true) ? Fuzzy.YES : Fuzzy.NO;
        _includeSeconds = xe.booleanValue(xpath(name(), "time-include-seconds"), true);
    }



    @Override
    public String name() {
        return TYPE_NAME;
    }

    public Date minimum() {
        return _min;
    }

    public void setMinimum(Date min) {

        _min = min;
        markModified();
    }

    public Date maximum() {

        return _max;
    }

    public void setMaximum(Date max) {

        _max = max;
        markModified();
    }

    public boolean includesTime() {
        return _time.yes();
    }

    public boolean mayIncludeTime() {
        return _time.maybe();
    }

    public void setIncludeTime(boolean tm) {
        _time = tm ? Fuzzy.YES : Fuzzy.NO;
        markModified();
    }

    public void setIncludeTime(Fuzzy tm) {
        _time = tm;
        markModified();
    }

    public void setIncludeSeconds(boolean includeSeconds) {
        _includeSeconds = includeSeconds;
    }

    public boolean includeSeconds() {
        return  _includeSeconds;
    }

    public boolean constrainedRange() {

        if (_min != null) {
            return true;
        }

        if (_max != null) {
            return true;
        }

        return false;
    }

    /**
     * For a minimum-only range with time off, the text is 'Range [', then the minimum as a date,
     * then ' .. ]'. Bounds print as date-times when time is YES or MAYBE, and an absent bound
     * leaves its side blank. 'Time: ' followed by the Fuzzy value is always appended.
     */
    @Override
    public String summaryHelpText() {

        String help = "";

        if (_min != null || _max != null) {
            help += "Range [";
            if (_min != null) {
                if (_time.no()) {
                    help += dateAsString(_min);
                } else {
                    help += dateTimeAsString(_min);
                }
            }

            help += " .. ";
            if (_max != null) {
                if (_time.no()) {
                    help += dateAsString(_max);
                } else {
                    help += dateTimeAsString(_max);
                }
            }
            help += "]";
        }
        if (help.length() > 0) {
            help += ", ";
        }
        help += "Time: " + _time;
        if (help.length() > 0) {
            return help;
        }
        return null;
    }

    public static Date parseDate(String date) throws Throwable {
        return parseClientDate(date);
    }

    public static Date parseClientDate(String date) throws Throwable {
        return DateTime.parseClientDate(date);
    }

    public static Date parseDateTime(String dateTime) throws Throwable {
        return parseClientDateTime(dateTime);
    }

    public static Date parseClientDateTime(String dateTime) throws Throwable {
        return DateTime.parseClientDateTime(dateTime);
    }

    public static Date parseServerDate(String date) throws Throwable {
        return DateTime.parseServerDate(date);
    }

    public static Date parseServerDateTime(String dateTime) throws Throwable {
        return DateTime.parseServerDate(dateTime);
    }

    public static String dateTimeAsString(Date date) {
        return DateTime.dateTimeAsClientString(date);
    }

    public static String dateAsString(Date date) {
        return DateTime.dateAsClientString(date);
    }

    /**
     * A value is accepted exactly when value() can convert it. Null converts to null and so is
     * reported valid.
     */
    @Override
    public void validate(final Object v, ValidationHandler vh) throws Throwable {

        try {
            // Allow as long as the value resolves to a date
            value(v);
            vh.valid(v);
        } catch (Throwable t) {
            vh.invalid(v, "Expected date. Found: " + v.toString());
        }
    }

    /**
     * Conversion order matters. A Date passes through unchanged, a LocalDate becomes midnight of
     * that day in the system default zone, and a Number counts as epoch milliseconds, so 86400000
     * gives one day after the epoch. Anything else is handled through its string form further
     * down.
     */
    @Override
    public Object value(Object value) throws Throwable {
        if (value == null) {
            return null;
        }

        if (value instanceof Date) {
            return value;
        }

        if (value instanceof LocalDate) {
            LocalDate ld = (LocalDate)value;
            return Date.from(ld.atStartOfDay(ZoneId.systemDefault()).toInstant());
        }

        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }

        // A collection whose elements are all Date objects, including an empty one, is returned as
        // the same object. If any element is not a Date, every element is converted into a new
        // list.
        if (value instanceof Collection) {
            Collection cv = (Collection) value;
            for (Object o : cv) {
                if (!(o instanceof Date)) {
                    return values(cv);
                }
            }
            return cv;
        }

        // Server formats are tried first. With time YES the string must parse as a date-time.
        // Otherwise a space marks a date-time string, which is wrapped as a DateAndTime flagged
        // true so that the time is kept, and a string with no space parses as a date only.
        try {
            String val = value.toString();
            
            if (_time.yes()) {
                return parseServerDateTime(val);
            }
            if (val.indexOf(' ') != -1) {
                Date d = parseServerDateTime(val);
                // Only present time if server string or object so included a timestamp
                return new DateAndTime(d.getTime(), true);
            }
            return parseServerDate(val);
        } catch (Throwable t) {
            // Perhaps it's a date time or date from the client?
            try {
                // After a server-format failure, the client date form is tried and then the server
                // date-time form. A failure there propagates, which is how validate() detects bad
                // input.
                return parseClientDate(value.toString());
            } catch (Throwable tt) {
                return parseServerDateTime(value.toString());
            }
        }
    }

    /**
     * Converts each element through value() into a new list in the same order. Nested collections
     * are converted recursively, and one failing element aborts the whole conversion.
     */
    private Collection values(Collection c) throws Throwable {
        if (c == null) {
            return c;
        }
        List dc = new ArrayList(c.size());
        for (Object o : c) {
            dc.add(value(o));
        }
        return dc;
    }

    /**
     * Dates always print as client date-times using the seconds setting, whatever the time flag
     * says. Collections are left to the superclass, and anything value() cannot turn into a Date
     * falls back to its toString() form.
     */
    @Override
    public String formatForClient(Object o) {

        if (o == null) {
            return null;
        }

        if (o instanceof Date) {
            return DateTime.dateTimeAsClientString((Date) o, includeSeconds());
        }

        if (o instanceof Collection) {
            return super.formatForClient(o);
        }

        try {
            Date d = (Date) value(o);
            return DateTime.dateTimeAsClientString(d, includeSeconds());
        } catch (Throwable t) {
            return o.toString();
        }
    }

    /**
     * Here the time flag decides the form: YES gives a date-time string that follows the seconds
     * setting, while NO or MAYBE gives a date only. A collection converts to a collection, so the
     * cast to Date fails and its toString() form is returned.
     */
    @Override
    public String formatForServer(Object o) {

        if (o == null) {
            return null;
        }

        if (o instanceof Date) {
            if (includesTime()) {
                return DateTime.dateTimeAsServerString((Date) o, includeSeconds());
            } else {
                return DateTime.dateAsServerString((Date) o);
            }
        }
        try {

            Date d = (Date) value(o);
            if (includesTime()) {
                return DateTime.dateTimeAsServerString(d, includeSeconds());
            } else {
                return DateTime.dateAsServerString(d);
            }
        } catch (Throwable t) {
            return o.toString();
        }
    }

    /**
     * Only a type whose time flag is not YES writes anything: a restriction element with base date
     * holding time set to false. MAYBE is therefore written the same as NO.
     */
    @Override
    public void saveRestrictions(XmlWriter w) throws Throwable {
        if (_time.yes()) {
            // Nothing more to do
            return;
        }
        String[] a = { "base", "date" };
        w.push("restriction", a);
        w.add("time", false);
        w.pop();
    }

    @Override
    public List<Operator> operators() {
        return OPERATORS;
    }

    /**
     * A type that already excludes or may include time is returned unchanged. A time-including
     * type yields a copy with the same bounds and time MAYBE; the copy starts with seconds
     * included, because the seconds setting is not carried over.
     */
    @Override
    public DataType relaxedForm() {
        if (!includesTime()) {
            return this;
        }
        DateType dt = new DateType(_min, _max);
        dt.setIncludeTime(Fuzzy.MAYBE);
        return dt;
    }
}
