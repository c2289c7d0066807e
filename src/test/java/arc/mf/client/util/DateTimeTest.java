/*
 * Checks parsing and formatting of the server's date text: day, three-letter month and year, with
 * an optional time. A full time round-trips, a missing time becomes midnight, missing seconds
 * become zero, and bad text fails with that text quoted in the message.
 */
package arc.mf.client.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

class DateTimeTest {

    @Test
    void serverDatesParseWithOrWithoutTimeAndRoundTrip() throws Throwable {
        Date d = DateTime.parseServerDate("12-Nov-2010 09:59:07");
        assertEquals("12-Nov-2010 09:59:07", DateTime.dateTimeAsServerString(d));
        assertEquals("12-Nov-2010 00:00:00", DateTime.dateTimeAsServerString(DateTime.parseServerDate("12-Nov-2010")));
        assertEquals("12-Nov-2010 09:59:00", DateTime.dateTimeAsServerString(DateTime.parseServerDate("12-Nov-2010 09:59")));
        Exception e = assertThrows(Exception.class, () -> DateTime.parseServerDate("not a date"));
        assertTrue(e.getMessage().contains("'not a date'"));
    }
}
