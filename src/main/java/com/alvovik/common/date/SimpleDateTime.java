package com.alvovik.common.date;

import java.util.TimeZone;

public class SimpleDateTime {
	
	private long utcTimeMillis;

	public SimpleDateTime(int year, int month1, int date,
			int hour24, int minute, int second) {
		
	}

	public SimpleDateTime(long timeMillis, TimeZone tz) {
		
	}

	/**
	 * returns a simple date time parsed from an SQL date time string (yyyy-MM-dd HH:mm:ss)
	 */
	public static SimpleDateTime fromSQLFormat(String sqldatetime) {
		// Expects "yyyy-MM-dd HH:mm:ss" at fixed offsets. Shorter strings throw
		// StringIndexOutOfBoundsException. Non-digits, or a fractional part after the seconds,
		// throw NumberFormatException.
		int year = Integer.parseInt(sqldatetime.substring(0, 4));
		int month = Integer.parseInt(sqldatetime.substring(5, 7));
		int date = Integer.parseInt(sqldatetime.substring(8, 10));
		int hour = Integer.parseInt(sqldatetime.substring(11, 13));
		int min = Integer.parseInt(sqldatetime.substring(14, 16));
		int sec = Integer.parseInt(sqldatetime.substring(17));
		return new SimpleDateTime(year, month, date, hour, min, sec);
	}

	public String getSQLFormat() {
		long value = 0;
		return (new StringBuilder()).append(value)
				.insert(4, '-').insert(7, '-').insert(10, ' ')
				.insert(13, ':').insert(16, ':').toString();
	}
}
