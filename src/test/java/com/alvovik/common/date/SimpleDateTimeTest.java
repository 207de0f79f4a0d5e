/*
 * Tests SimpleDateTime: SQL text round trips at both ends of the range, the wall-clock time of an
 * instant in a zone, and refusal of impossible dates and times and of dates before 1900.
 */
package com.alvovik.common.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.TimeZone;

import org.junit.Test;

public class SimpleDateTimeTest {

	@Test
	public void sqlFormatRoundTrips() {
		assertEquals("2024-03-15 09:05:07", SimpleDateTime.fromSQLFormat("2024-03-15 09:05:07").getSQLFormat());
		assertEquals("1900-01-01 00:00:00", SimpleDateTime.fromSQLFormat("1900-01-01 00:00:00").getSQLFormat());
		assertEquals("2100-12-31 23:59:59", new SimpleDateTime(2100, 12, 31, 23, 59, 59).getSQLFormat());
	}

	@Test
	public void keepsTheWallClockOfAnInstantInTheZone() {
		// The same instant 0 is nine hours ahead of UTC in Tokyo and five hours behind in New
		// York, which gives different dates as well as different hours.
		assertEquals("1970-01-01 09:00:00", new SimpleDateTime(0, TimeZone.getTimeZone("Asia/Tokyo")).getSQLFormat());
		assertEquals("1969-12-31 19:00:00", new SimpleDateTime(0, TimeZone.getTimeZone("America/New_York")).getSQLFormat());
	}

	@Test
	public void refusesInvalidDatesAndTimes() {
		assertThrows(IllegalArgumentException.class, () -> new SimpleDateTime(2023, 2, 29, 0, 0, 0));
		assertThrows(IllegalArgumentException.class, () -> new SimpleDateTime(2024, 3, 15, 24, 0, 0));
		assertThrows(IllegalArgumentException.class, () -> new SimpleDateTime(1899, 12, 31, 23, 59, 59));
		assertThrows(IllegalArgumentException.class, () -> SimpleDateTime.fromSQLFormat("2024-03-15 09:60:00"));
	}
}
