package arc.mf.client.util;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

public class DateTime {

	public static final String TIME_FORMAT = "HH:mm:ss";
	public static final String TIME_FORMAT_WITHOUT_SECONDS = "HH:mm";

	public static final String DATE_TIME_FORMAT = "dd-MMM-yyyy HH:mm:ss";

	public static final String DATE_TIME_FORMAT_WITHOUT_SECONDS = "dd-MMM-yyyy HH:mm";

	public static final String DATE_FORMAT = "dd-MMM-yyyy";

	public static final String SLASH_DATE_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
	public static final String SLASH_DATE_FORMAT_FORMAT_WITHOUT_SECONDS = "dd/MM/yyyy HH:mm";
	public static final String SLASH_DATE_FORMAT = "dd/MM/yyyy";

	/**
	 * MMM uses the default locale's month abbreviations, so "Nov" only parses or prints as such in
	 * a matching locale.
	 */
	public static final DateFormat SERVER_DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT);
	public static final DateFormat SERVER_DATE_TIME_FORMAT = new SimpleDateFormat(DATE_TIME_FORMAT);
	public static final DateFormat SERVER_DATE_TIME_WITHOUT_SECONDS_FORMAT = new SimpleDateFormat(
			DATE_TIME_FORMAT_WITHOUT_SECONDS);

	private static DateFormat _defaultClientDateFormat = new SimpleDateFormat(DATE_FORMAT);
	private static DateFormat _defaultClientDateTimeFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
	private static DateFormat _defaultClientDateTimeWithoutSecondsFormat = new SimpleDateFormat(
			DATE_TIME_FORMAT_WITHOUT_SECONDS);

	// Other allowable formats for parsing
	private static Collection<DateFormat> _otherDateFormats = Arrays
			.asList(new DateFormat[] { new SimpleDateFormat(SLASH_DATE_FORMAT) });
	private static Collection<DateFormat> _otherDateTimeFormats = Arrays
			.asList(new DateFormat[] { new SimpleDateFormat(SLASH_DATE_TIME_FORMAT) });
	private static Collection<DateFormat> _otherDateTimeWithoutSecondsFormats = Arrays
			.asList(new DateFormat[] { new SimpleDateFormat(SLASH_DATE_FORMAT_FORMAT_WITHOUT_SECONDS) });

	/**
	 * Parses server formatted date (time optional) and returns a Date object.
	 * 
	 * @param dateTime Formatted date (e.g. "12-Nov-2010 09:59:00"). If the
	 *        datetime string contains no HH:mm:ss then these fields get set to
	 *        0, 0, 0.
	 */
	public static Date parseServerDate(String dateTime) throws Throwable {
		// Check to see if the format is truncated (if no HH:mm:ss). If so, need
		// to fill out the rest of the fields
		String dv = dateTime;
		// A time part shorter than seconds, such as " 09:59" (6 chars with the space), gets ":00"
		// appended. A string with no space gets " 00:00:00". Either way the result fits the single
		// server date-time pattern.
		int spaceIndex = dv.indexOf(' ');
		if (spaceIndex == -1) {
			dv += " 00:00:00";
		} else if (dv.substring(spaceIndex).length() < 7) {
			dv += ":00";
		}
		try {
			Date d;
			// The shared format is not thread-safe; replies are parsed on several service threads.
			synchronized (SERVER_DATE_TIME_FORMAT) {
				d = SERVER_DATE_TIME_FORMAT.parse(dv);
			}
			if (d == null) {
				return null;
			}
			return d;
		} catch (Throwable ex) {
			// The message quotes the caller's string, not the padded one.
			throw new Exception("Unparseable date: '" + dateTime + "'");
		}
	}

	/**
	 * Parses a date string using the default or any of the alternative
	 * DateFormats.
	 */
	public static Date parseClientDate(String date) throws Throwable {
		if (date == null) {
			return null;
		}

		try {
			// The default client format is always tried before any alternative.
			return clientDateFormat().parse(date);
		} catch (Throwable t) {
			return tryParseAlternatives(date, _otherDateFormats, t);
		}
	}

	/*
	 * Tries all other date formats to try and parse.
	 */
	private static Date tryParseAlternatives(String date, Collection<DateFormat> others, Throwable t)
			throws Throwable {
		// Alternatives are tried in collection order and the first that parses wins. An empty
		// collection goes straight to rethrowing.
		for (DateFormat o : others) {
			try {
				return o.parse(date);
			} catch (Throwable e) {
				// swallow
			}
		}
		// Return original exception
		throw t;
	}

	/**
	 * Parses date+time using the default or any of the alternative DateFormats
	 * (format in terms of seconds included).
	 */
	public static Date parseClientDateTime(String dateTime) throws Throwable {
		// try with seconds
		return parseClientDateTime(dateTime, true);
	}

	/**
	 * Parses date+time using the default or any of the alternative DateFormats.
	 * 
	 * @param dateTime the string to parse
	 * @param time indicates whether to try and parse the date and time section
	 *        or just the date section
	 */
	public static Date parseClientDateTime(String dateTime, boolean time) throws Throwable {
		// try with seconds
		return parseClientDateTime(dateTime, time, true);
	}

	/**
	 * Parses date+time using the default or any of the alternative DateFormats.
	 * 
	 * @param dateTime the string to parse
	 * @param time indicates whether to try and parse the date and time section
	 *        or just the date section
	 * @param withSeconds indicates to try to parse with seconds or without
	 */
	public static Date parseClientDateTime(String dateTime, boolean time, boolean withSeconds) throws Throwable {
		if (time) {
			try {
				return clientDateTimeFormat(withSeconds).parse(dateTime);
			} catch (Throwable t) {
				if (withSeconds) {
					return tryParseAlternatives(dateTime, _otherDateTimeFormats, t);
				} else {
					return tryParseAlternatives(dateTime, _otherDateTimeWithoutSecondsFormats, t);
				}
			}
		} else {
			// Without a space the string holds a date only and goes through date parsing. With
			// one, it is parsed as date and time.
			int idx = dateTime.indexOf(' ');
			if (idx == -1) {
				return parseClientDate(dateTime);
			} else {
				try {
					return clientDateTimeFormat(withSeconds).parse(dateTime);
				} catch (Throwable t) {
					return tryParseAlternatives(dateTime, _otherDateTimeFormats, t);
				}
			}
		}
	}

	/**
	 * Converts date object into string representation represented by the default
	 * DateFormat.
	 */
	public static String dateAsClientString(Date date) {
		return _defaultClientDateFormat.format(date);
	}

	/**
	 * Converts date + time object into string (with seconds) represented by the
	 * default DateFormat.
	 */
	public static String dateTimeAsClientString(Date date) {
		return dateTimeAsClientString(date, true);
	}

	/**
	 * Converts date + time object into string. This can be with seconds or
	 * without represented by the default DateFormat.
	 */
	public static String dateTimeAsClientString(Date date, boolean withSeconds) {
		if (date == null) {
			return null;
		}

		if (withSeconds) {
			return _defaultClientDateTimeFormat.format(date);
		}
		return _defaultClientDateTimeWithoutSecondsFormat.format(date);
	}

	/**
	 * Converts date + time object into a server formatted string, with or
	 * without seconds. Returns null if the date is null.
	 */
	public static String dateTimeAsServerString(Date date, boolean withSeconds) {
		if (date == null) {
			return null;
		}
		if (withSeconds) {
			synchronized (SERVER_DATE_TIME_FORMAT) {
				return SERVER_DATE_TIME_FORMAT.format(date);
			}
		}
		return SERVER_DATE_TIME_WITHOUT_SECONDS_FORMAT.format(date);
	}

	/**
	 * Converts date + time object into string AFTER CHECKING IF Date
	 * object is NULL. If it is then it returns a null String.
	 */
	public static String dateTimeAsServerString(Date date) {
		return dateTimeAsServerString(date, true); // default to HH:mm:ss
	}

	/**
	 * Converts date object into string AFTER CHECKING IF Date object is NULL. If
	 * it is then it returns a null String.
	 */
	public static String dateAsServerString(Date date) {
		if (date == null) {
			return null;
		}
		return SERVER_DATE_FORMAT.format(date);
	}

	/**
	 * Returns the current date and timestamp in server string date time format.
	 */
	public static String currentDateTimeInServerFormat() {
		return dateTimeAsServerString(new Date());
	}

	/**
	 * Returns the current date and timestamp in client string date time format.
	 */
	public static String currentDateTimeInClientFormat() {
		return clientDateTimeFormat().format(new Date());
	}

	/**
	 * Returns the default date format.
	 */
	public static DateFormat clientDateFormat() {
		return _defaultClientDateFormat;
	}

	/**
	 * Returns the collection of alternative (allowable) date formats that can be
	 * used when attempting to parse a String into a Date.
	 */
	public static Collection<DateFormat> otherDateFormats() {
		// This is a fixed-size list from Arrays.asList: elements can be replaced but not added or
		// removed.
		return _otherDateFormats;
	}

	/**
	 * Set the default date format pattern to use on the client. It uses the
	 * default SimpleDateFormat to handle the pattern. For other implementations
	 * use setClientDateFormat(DateFormat)
	 */
	public static void setClientDateFormat(String format) {
		setClientDateFormat(new SimpleDateFormat(format));
	}

	/**
	 * Set the default date format pattern to use on the client.
	 */
	public static void setClientDateFormat(DateFormat format) {
		_defaultClientDateFormat = format;
	}

	/**
	 * Gets the datetime format used by the client. Option to get either with or
	 * without seconds.
	 * 
	 * @param withSeconds indicates whether to get datetime format pattern with
	 *        seconds or without
	 */
	public static DateFormat clientDateTimeFormat(boolean withSeconds) {
		if (withSeconds) {
			return _defaultClientDateTimeFormat;
		} else {
			return _defaultClientDateTimeWithoutSecondsFormat;
		}
	}

	/**
	 * Gets the datetime format used by the client (includes seconds).
	 */
	public static DateFormat clientDateTimeFormat() {
		return clientDateTimeFormat(true); // includes seconds
	}

	/**
	 * Set the default date-time format pattern to use on the client. It uses the
	 * default SimpleDateFormat to handle the pattern. For other implementations
	 * use setClientDateTimeFormat(DateFormat)
	 */
	public static void setClientDateTimeFormat(String format) {
		setClientDateTimeFormat(new SimpleDateFormat(format));
	}

	/**
	 * Set the date-time format pattern to use on the client.
	 */
	public static void setClientDateTimeFormat(DateFormat format) {
		// Only the with-seconds format is replaced; clientDateTimeFormat(false) keeps its earlier
		// pattern.
		_defaultClientDateTimeFormat = format;
	}

	/**
	 * Returns a server formatted date string (e.g. "11-Jan-2011") into a client
	 * formatted date.
	 */
	public static String serverDateAsClientString(String date) throws ParseException {
		return clientDateFormat().format(SERVER_DATE_FORMAT.parse(date));
	}

	/**
	 * Returns a server formatted datetime string (e.g. "11-Jan-2011 08:47:36")
	 * into a client formatted datetime, which may include the seconds or not.
	 */
	public static String serverDateTimeAsClientString(String date, boolean withSeconds) throws ParseException {
		// The server pattern must match the seconds choice, e.g. "11-Jan-2011 08:47" only parses
		// without seconds.
		if (withSeconds) {
			Date d;
			synchronized (SERVER_DATE_TIME_FORMAT) {
				d = SERVER_DATE_TIME_FORMAT.parse(date);
			}
			return clientDateTimeFormat(withSeconds).format(d);
		}
		return clientDateTimeFormat(withSeconds).format(SERVER_DATE_TIME_WITHOUT_SECONDS_FORMAT.parse(date));

	}

	/**
	 * Converts a millisecond count passed in to the format of HH:MM:SS.
	 * 
	 * @param time in milliseconds
	 */
	public static String durationAsString(long time) {
		return durationAsString(time, false, false);
	}

	/**
	 * Converts a millisecond count passed in to the format of [D]D:HH:MM:SS or
	 * HH:MM:SS or HH:MM:SS.sss
	 * 
	 * @param time Time duration in milliseconds
	 * @param displayDays display number of days before hours e.g. D(D):HH:MM:SS
	 * @param displayMilliSecs display milliseconds e.g. HH:MM:SS.sss
	 */
	public static String durationAsString(long time, boolean displayDays, boolean displayMilliSecs) {
		// Example: 3723004 ms gives 01:02:03. With days, 90061000 ms gives "1:01:01:01"; without
		// days, hours are not wrapped, so the same value gives "25:01:01".
		int ms = (int) (time % 1000);
		long secs = (time / 1000) % 60;
		long mins = (time / (1000 * 60)) % 60;
		NumberFormat nf = NumberFormat.getIntegerInstance();
		nf.setMinimumIntegerDigits(2);
		String s;
		if (displayDays) {
			long hours = (time / (1000 * 60 * 60)) % 24;
			long days = (time / (1000 * 60 * 60 * 24));
			s = (days) + ":" + nf.format(hours) + ":" + nf.format(mins) + ":" + nf.format(secs);
		} else {
			long hours = (time / (1000 * 60 * 60));
			s = nf.format(hours) + ":" + nf.format(mins) + ":" + nf.format(secs);
		}
		if (displayMilliSecs) {
			// Milliseconds are appended as a plain integer, not padded.
			s += "." + ms;
		}
		return s;
	}

	public static boolean isLeapYear(int year) {
		// Negative years are never reported as leap years.
		if (year < 0) {
			return false;
		}
		// Gregorian rule: 2000 and 2012 are leap years, 1900 is not.
		return year % 400 == 0 || (year % 100 != 0 && year % 4 == 0);
	}

	/**
	 * Returns true if the year is a leap year.
	 */
	public static boolean isLeapYear(Date d) {
		// getYear counts from 1900 in the default zone, e.g. 110 means 2010.
		int yearsFrom1900 = d.getYear();
		return isLeapYear(yearsFrom1900 + 1900);
	}

	/**
	 * Get the number of days in the month represented by the date. Takes leap
	 * year into account.
	 */
	public static int numberOfDaysInMonth(Date d) {
		boolean isLeapYear = isLeapYear(d);
		int month = d.getMonth(); // month is zero based
		// Months are zero-based: 1 is February, and 3, 5, 8, 10 are April, June, September and
		// November.
		switch (month) {
		case 1:
			return isLeapYear ? 29 : 28;
		case 3:
		case 5:
		case 8:
		case 10:
			return 30;
		default:
			return 31;
		}
	}

	/**
	 * Adds the number of days to the date passed in.
	 */
	public static Date addDaysTo(Date d, int days) {
		// Calendar works in the default zone and keeps the time of day. Adding days past year end
		// rolls into the next year.
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.DAY_OF_YEAR, days);
		return c.getTime();
	}

	public static Date dateAfterDays(Date d, int days) {
		return addDaysTo(d, days);
	}

	public static Date nextDay(Date d) {
		return dateAfterDays(d, 1);
	}

	/**
	 * Subtracts the number of days to the date passed in.
	 */
	public static Date subtractDaysFrom(Date d, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.DAY_OF_YEAR, -days);
		return c.getTime();
	}

	public static Date dateBeforeDays(Date d, int days) {
		return subtractDaysFrom(d, days);
	}

	public static Date prevDay(Date d) {
		return dateBeforeDays(d, 1);
	}

	/**
	 * Adds the number of months to date passed in.
	 */
	public static Date addMonthsTo(Date d, int months) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Calendar.add clamps the day to the target month's length, e.g. 31-Jan plus one month
		// gives 28-Feb or 29-Feb.
		c.add(Calendar.MONTH, months);
		return c.getTime();
	}

	public static Date dateAfterMonths(Date d, int months) {
		return addMonthsTo(d, months);
	}

	/**
	 * Subtracts the number of months to the date passed in.
	 */
	public static Date subtractMonthsFrom(Date d, int months) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.MONTH, -months);
		return c.getTime();
	}

	public static Date dateBeforeMonths(Date d, int months) {
		return subtractMonthsFrom(d, months);
	}

	/**
	 * Adds the number of years to date passed in.
	 */
	public static Date addYearsTo(Date d, int years) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.YEAR, years);
		return c.getTime();
	}

	public static Date dateAfterYears(Date d, int years) {
		return addYearsTo(d, years);
	}

	/**
	 * Subtracts the number of years to the date passed in.
	 */
	public static Date subtractYearsFrom(Date d, int years) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(Calendar.YEAR, -years);
		return c.getTime();
	}

	public static Date dateBeforeYears(Date d, int years) {
		return subtractYearsFrom(d, years);
	}

	public static Date duplicate(Date date) {
		if (date == null) {
			return null;
		}
		// Copies the instant only. A null input gives null.
		Date newDate = new Date();
		newDate.setTime(date.getTime());
		return newDate;
	}

	/**
	 * Get date that represents the first day of the month represented by the
	 * date passed in.
	 */
	public static Date firstDayOfMonth(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// The time of day is kept; only the day of the month changes.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
		return c.getTime();
	}

	/**
	 * Get date that represents the last day of the month represented by the date
	 * passed in. (e.g. 2010-02-28 or 2010-03-31)
	 */
	public static Date lastDayOfMonth(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// getActualMaximum follows the real month length, e.g. February 2012 gives 29.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return c.getTime();
	}

	/**
	 * Checks if two Date objects represent the same date or not. The time is not
	 * compared, only the date. So 01-01-2010 12:00 will be concidered equal to
	 * 01-01-2010 14:00, for example.
	 * 
	 * @param d1 First date
	 * @param d2 Second date
	 * @return True if d1 and d2 represent the same day (regardless of the time).
	 */
	public static boolean sameDate(Date d1, Date d2) {
		// Two nulls count as the same date; one null never matches.
		if (d1 == null && d2 == null) {
			return true;
		} else if (d1 == null || d2 == null) {
			return false;
		} else {
			return dayNoTime(d1).equals(dayNoTime(d2));
		}
	}

	/*
	 * Returns the month part of the date passed in.
	 */
	private static int month(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c.get(Calendar.MONTH); // 0-based
	}

	/*
	 * Returns the year part of the date passed in.
	 */
	private static int year(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c.get(Calendar.YEAR);
	}

	/**
	 * Checks if two Date objects represent the same month or not. Only the month
	 * of the year is compared.
	 * 
	 * @param d1 First date
	 * @param d2 Second date
	 * @return True if d1 and d2 represent the same month (regardless of the day).
	 */
	public static boolean sameMonth(Date d1, Date d2) {
		if (d1 == null && d2 == null) {
			return true;
		} else if (d1 == null || d2 == null) {
			return false;
		} else {
			// Only the month number is compared, so January 2010 and January 2011 are the same
			// month.
			return month(d1) == month(d2);
		}
	}

	/**
	 * Checks if two Date objects represent the same year or not. Only the year
	 * is compared.
	 * 
	 * @param d1 First date
	 * @param d2 Second date
	 * @return True if d1 and d2 represent the same year (regardless of the day).
	 */
	public static boolean sameYear(Date d1, Date d2) {
		if (d1 == null && d2 == null) {
			return true;
		} else if (d1 == null || d2 == null) {
			return false;
		} else {
			// Two nulls count as the same year; one null never matches.
			return year(d1) == year(d2);
		}
	}

	/*
	 * Take a date object that has a time and get the date object that will have
	 * the date parts only i.e. 2012-01-01 12:00:00 becomes 2012-01-01 00:00:00
	 */
	public static Date dayNoTime(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// HOUR_OF_DAY is the 24-hour field. Setting it to 0 gives midnight in the default zone
		// whether the input was morning or afternoon.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Non-Date values are parsed from their toString() with the server pattern. Any parse failure
	 * yields null instead of an exception.
	 */
	public static LocalDate dateFrom(Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof Date) {
			Date d = (Date) o;
			return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		}
		try {
			return dateFrom(parseServerDate(o.toString()));
		} catch (Throwable t) {
			return null;
		}
	}

	public static LocalTime timeFrom(Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof Date) {
			Date d = (Date) o;
			return d.toInstant().atZone(ZoneId.systemDefault()).toLocalTime();
		}
		try {
			// A date-only string yields 00:00, because parseServerDate pads the missing time.
			return timeFrom(parseServerDate(o.toString()));
		} catch (Throwable t) {
			return null;
		}
	}

	public static Date dateFrom(LocalDate ld) {
		if (ld == null) {
			return null;
		}
		// Midnight is taken in the default zone, matching dayNoTime.
		return Date.from(ld.atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	/**
	 * A null time falls back to start of day. When a time is given, ld must be non-null for
	 * LocalDateTime.of.
	 */
	public static Date dateFrom(LocalDate ld, LocalTime lt) {
		if (lt == null) {
			return dateFrom(ld);
		}
		return Date.from(LocalDateTime.of(ld, lt).atZone(ZoneId.systemDefault()).toInstant());
	}

}
