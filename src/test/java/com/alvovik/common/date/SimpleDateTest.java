/*
 * Tests SimpleDate. It covers building a date from year, one-based month and day, the
 * packed-number and SQL text forms, the range from 1900 to 2100, refusal of dates a lenient
 * calendar would roll over, the date of an instant in a given zone, and equality.
 */
package com.alvovik.common.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class SimpleDateTest {

	private static final TimeZone TOKYO = TimeZone.getTimeZone("Asia/Tokyo");
	private static final TimeZone NEW_YORK = TimeZone.getTimeZone("America/New_York");

	@Test
	public void buildsADateAndConvertsItBothWays() {
		// Months go in one-based: 3 is March, which reads back as 2 zero-based and 3 one-based.
		SimpleDate d = new SimpleDate(2024, 3, 15);
		assertEquals(2024, d.getYear());
		assertEquals(2, d.getMonthZeroBased());
		assertEquals(3, d.getMonthOneBased());
		assertEquals(15, d.getDate());
		assertEquals(Calendar.FRIDAY, d.getWeekday());
		// The packed form is year*10000 + month*100 + day: 2024*10000 + 3*100 + 15 = 20240315.
		assertEquals(20240315, d.getYYYYMMDD());
		assertEquals("2024-03-15", d.getSQLFormat());
		assertEquals(d, SimpleDate.fromYYYYMMDD(20240315));
		assertEquals(d, SimpleDate.fromSQLFormat("2024-03-15"));
		assertEquals("1900-01-01", SimpleDate.fromSQLFormat("1900-01-01").toString());
		assertEquals("2100-12-31", SimpleDate.fromYYYYMMDD(21001231).toString());
	}

	@Test
	public void refusesDatesOutOfRangeOrRolledOver() {
		assertThrows(IllegalArgumentException.class, () -> new SimpleDate(1899, 12, 31));
		assertThrows(IllegalArgumentException.class, () -> new SimpleDate(2101, 1, 1));
		assertThrows(IllegalArgumentException.class, () -> new SimpleDate(0, 1, 1));
		// 2023 is no leap year, so February 29 would roll over to March 1; the constructor throws
		// instead, while 2024-02-29 below is accepted.
		assertThrows(IllegalArgumentException.class, () -> new SimpleDate(2023, 2, 29));
		assertThrows(IllegalArgumentException.class, () -> new SimpleDate(2024, 4, 31));
		assertThrows(IllegalArgumentException.class, () -> SimpleDate.fromYYYYMMDD(20241301));
		// Minus three trillion milliseconds is about 95 years before 1970, which falls before
		// 1900.
		assertThrows(IllegalArgumentException.class, () -> new SimpleDate(-3000000000000L, SimpleDate.UTC));
		assertEquals(29, new SimpleDate(2024, 2, 29).getDate());
	}

	@Test
	public void refusesMalformedSqlDates() {
		assertThrows(IllegalArgumentException.class, () -> SimpleDate.fromSQLFormat("2024/03/15"));
		assertThrows(IllegalArgumentException.class, () -> SimpleDate.fromSQLFormat("2024-3-15"));
		// NumberFormatException is a subclass of IllegalArgumentException; asserting it here pins
		// down that a non-digit month fails while its number is parsed.
		assertThrows(NumberFormatException.class, () -> SimpleDate.fromSQLFormat("2024-0a-15"));
		assertThrows(IllegalArgumentException.class, () -> SimpleDate.fromSQLFormat("2024-02-30"));
	}

	@Test
	public void takesTheDateOfAnInstantInTheGivenZone() {
		// Instant 0 is 09:00 on 1970-01-01 in Tokyo (UTC+9) but 19:00 on 1969-12-31 in New York
		// (UTC-5 in winter), so the resulting date depends on the zone.
		assertEquals(new SimpleDate(1970, 1, 1), new SimpleDate(0, TOKYO));
		assertEquals(new SimpleDate(1969, 12, 31), new SimpleDate(0, NEW_YORK));
		GregorianCalendar now = new GregorianCalendar(TOKYO);
		SimpleDate today = SimpleDate.TODAY(TOKYO);
		assertEquals(now.get(Calendar.YEAR), today.getYear());
		assertEquals(now.get(Calendar.DAY_OF_YEAR), today.getNoon(TOKYO).get(Calendar.DAY_OF_YEAR));
	}

	@Test
	public void givesMidnightNoonAndFormattedDateInTheZone() {
		SimpleDate d = new SimpleDate(2024, 3, 15);
		GregorianCalendar midnight = d.getMidnight(TOKYO);
		assertEquals(TOKYO, midnight.getTimeZone());
		assertEquals("2024-03-15 00:00:00", fields(midnight));
		assertEquals("2024-03-15 12:00:00", fields(d.getNoon(NEW_YORK)));
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
		// Kiritimati (UTC+14) and Pago Pago (UTC-11) are near the two extremes of time zones.
		// Formatting in either still gives March 15, so the formatter's zone does not move the
		// date.
		df.setTimeZone(TimeZone.getTimeZone("Pacific/Kiritimati"));
		assertEquals("2024/03/15", d.getFormattedDate(df));
		df.setTimeZone(TimeZone.getTimeZone("Pacific/Pago_Pago"));
		assertEquals("2024/03/15", d.getFormattedDate(df));
	}

	@Test
	public void equalityAndHashFollowTheDate() {
		SimpleDate d = new SimpleDate(2024, 3, 15);
		assertEquals(d, new SimpleDate(2024, 3, 15));
		assertEquals(d.hashCode(), new SimpleDate(2024, 3, 15).hashCode());
		assertNotEquals(d, new SimpleDate(2024, 3, 16));
		assertNotEquals(d, new SimpleDate(2024, 4, 15));
		assertNotEquals(d, new SimpleDate(2025, 3, 15));
		assertNotEquals(d, "2024-03-15");
	}

	/** The calendar's wall-clock fields, in its own zone. */
	static String fields(Calendar cal) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(cal.getTimeZone());
		return f.format(cal.getTime());
	}
}
