/*
 * Builds relative date fields from a field definition and checks the query clause each one
 * produces. A field gives no clause while it has no valid period, a date comparison when time is
 * false, and a date-time comparison when time is true.
 */
package arc.mf.widgets.search.fields.relativedate;

import static org.junit.jupiter.api.Assertions.*;

import arc.mf.client.util.DateTime;
import arc.xml.XmlDoc;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

class RelativeDateFieldTest {

	/**
	 * The definition fixes xpath doc:a/when, datatype date and unit DAYS; only the operator and
	 * the time flag vary.
	 */
	private static RelativeDateField field(String op, String time) throws Throwable {
		return new RelativeDateField(new XmlDoc().parse("<field><xpath>doc:a/when</xpath><datatype>date</datatype>"
				+ "<operator>" + op + "</operator><unit>DAYS</unit><time>" + time + "</time></field>"));
	}

	@Test
	void comparesWithTheMomentThatLongBeforeNow() throws Throwable {
		RelativeDateField f = field("BEFORE", "false");
		assertNull(f.where());
		f.setInitialValue("not a period");
		assertFalse(f.hasValueSet());

		f.setInitialValue("3 WEEKS");
		Calendar c = Calendar.getInstance();
		// "3 WEEKS" means 21 days before now, formatted as a server date with no time part.
		c.add(Calendar.DAY_OF_MONTH, -21);
		assertEquals("xpath(doc:a/when) < '" + DateTime.SERVER_DATE_FORMAT.format(c.getTime()) + "'", f.where());

		f = field("AFTER", "true");
		f.setInitialValue("2 HOURS");
		String w = f.where();
		assertTrue(w.startsWith("xpath(doc:a/when) >= '"), w);
		// Takes the text between the first quote and the final closing quote and parses it as a
		// server date-time in milliseconds.
		long at = DateTime.SERVER_DATE_TIME_FORMAT.parse(w.substring(w.indexOf('\'') + 1, w.length() - 1)).getTime();
		// Two hours is 7,200,000 ms; the 5-second tolerance covers the time that passes and the
		// format's precision.
		assertEquals(System.currentTimeMillis() - 2 * 3600_000L, at, 5000);
	}
}
