package arc.mf.model.server;

import arc.xml.XmlDoc;

import java.util.Date;
import java.util.TimeZone;

/**
 * Object representing the date fetched from a Mediaflux server
 *
 */
public class ServerDate {

	/**
	 * Filled from the "date" element of a server.date reply; the constructor fills every field,
	 * and the class has no setters.
	 */
	private Date _date;
	private TimeZone _tz;
	private String _gmtOffset;
	private boolean _dst;

	/**
	 * Construct a server date from XML containing the "date" element.
	 * @param dx
	 * @throws Throwable
	 */
	public ServerDate(XmlDoc.Element dx) throws Throwable {

		// An unrecognised tz identifier makes TimeZone.getTimeZone fall back to GMT rather than
		// fail.
		_date = dx.dateValue("date");
		_tz = TimeZone.getTimeZone(dx.value("date/@tz"));
		_gmtOffset = dx.value("date/@gmt-offset");
		_dst = dx.booleanValue("date/@dst");
	}


	public Date date(){
		return _date;
	}
	public TimeZone timeZone(){
		return _tz;
	}
	public String gmtOffset(){
		return _gmtOffset;
	}
	public boolean daylightSavings(){
		return _dst;
	}

}
