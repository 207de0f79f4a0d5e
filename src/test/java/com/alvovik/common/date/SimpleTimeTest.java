/*
 * Tests SimpleTime. It covers building a time from fields, the SQL text and seconds-since-midnight
 * forms, range checks, 12-hour and AM/PM values, the time of an instant in a zone, setting the
 * time of a calendar, and equality.
 */
package com.alvovik.common.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class SimpleTimeTest {

	private static final TimeZone TOKYO = TimeZone.getTimeZone("Asia/Tokyo");

	@Test
	public void buildsATimeAndConvertsItBothWays() {
		SimpleTime t = new SimpleTime(9, 5, 7);
		assertEquals(9, t.getHourOfDay());
		assertEquals(5, t.getMinute());
		assertEquals(7, t.getSecond());
		assertEquals("09:05:07", t.getSQLTimeFormat());
		assertEquals(t, SimpleTime.fromSQLRepresentation("09:05:07"));
		// Seconds since midnight for 09:05:07 is 9*3600 + 5*60 + 7 = 32400 + 300 + 7 = 32707.
		assertEquals(32707, t.getSecondsSinceMidnight());
		assertEquals(t, SimpleTime.fromSecondsSinceMidnight(32707));
		// 86399 is the last second of the day, 23:59:59, while 86400 is refused below.
		assertEquals("23:59:59", SimpleTime.fromSecondsSinceMidnight(86399).toString());
		assertEquals("00:00:00", new SimpleTime(0, 0, 0).toString());
	}

	@Test
	public void refusesFieldsOutOfRange() {
		assertThrows(IllegalArgumentException.class, () -> new SimpleTime(24, 0, 0));
		assertThrows(IllegalArgumentException.class, () -> new SimpleTime(-1, 0, 0));
		assertThrows(IllegalArgumentException.class, () -> new SimpleTime(0, 60, 0));
		assertThrows(IllegalArgumentException.class, () -> new SimpleTime(0, 0, 60));
		assertThrows(IllegalArgumentException.class, () -> SimpleTime.fromSecondsSinceMidnight(86400));
		assertThrows(IllegalArgumentException.class, () -> SimpleTime.fromSecondsSinceMidnight(-1));
		// A fractional second is not accepted; the failure comes from parsing the seconds as a
		// number.
		assertThrows(NumberFormatException.class, () -> SimpleTime.fromSQLRepresentation("09:05:07.5"));
	}

	@Test
	public void gives12HourAndAmPmFromFieldsAndFromInstants() {
		// Each row gives the hour of day, the expected 12-hour value and AM or PM. Midnight gives
		// 0 and AM, noon gives 0 and PM, and 13 gives 1 and PM.
		int[][] cases = { { 0, 0, Calendar.AM }, { 12, 0, Calendar.PM }, { 13, 1, Calendar.PM } };
		for (int[] c : cases) {
			for (SimpleTime t : new SimpleTime[] { new SimpleTime(c[0], 30, 0),
					new SimpleTime(c[0] * 3600000L + 1800000L, SimpleDate.UTC) }) {
				assertEquals(c[0], t.getHourOfDay());
				assertEquals(c[1], t.getHour12());
				assertEquals(c[2], t.getAMorPM());
				assertEquals(c[2] == Calendar.AM, t.isAM());
				assertEquals(c[2] == Calendar.PM, t.isPM());
			}
		}
	}

	@Test
	public void takesTheTimeOfAnInstantInTheGivenZone() {
		assertEquals(new SimpleTime(9, 0, 0), new SimpleTime(0, TOKYO));
		int expected = new SimpleTime(System.currentTimeMillis(), TOKYO).getSecondsSinceMidnight();
		int now = SimpleTime.NOW(TOKYO).getSecondsSinceMidnight();
		// The two readings are taken moments apart. Adding 86400 before the modulo keeps the
		// difference non-negative if midnight falls between them, and a gap of up to 2 seconds is
		// allowed.
		assertTrue((now - expected + 86400) % 86400 <= 2);
	}

	@Test
	public void setsTheTimeOfACalendarAndFormatsInTheFormattersZone() {
		SimpleTime t = new SimpleTime(9, 5, 7);
		GregorianCalendar cal = new GregorianCalendar(TOKYO);
		cal.clear();
		cal.set(2024, 2, 15, 22, 40, 1);
		cal.set(Calendar.MILLISECOND, 123);
		// The date fields stay, hour, minute and second are replaced, and milliseconds drop to
		// zero, as the asserts below check.
		t.updateTimeInCalendar(cal);
		assertEquals("2024-03-15 09:05:07", SimpleDateTest.fields(cal));
		assertEquals(0, cal.get(Calendar.MILLISECOND));
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		df.setTimeZone(TOKYO);
		assertEquals("09:05:07", t.getFormattedTime(df));
	}

	@Test
	public void equalityAndHashFollowTheTime() {
		SimpleTime t = new SimpleTime(9, 5, 7);
		assertEquals(t, new SimpleTime(9, 5, 7));
		assertEquals(t.hashCode(), new SimpleTime(9, 5, 7).hashCode());
		assertNotEquals(t, new SimpleTime(10, 5, 7));
		assertNotEquals(t, new SimpleTime(9, 6, 7));
		assertNotEquals(t, new SimpleTime(9, 5, 8));
		assertFalse(t.equals("09:05:07"));
		assertEquals(new SimpleTime(0, 0, 0).hashCode(), new SimpleTime(0, 0, 0).hashCode());
	}
}
