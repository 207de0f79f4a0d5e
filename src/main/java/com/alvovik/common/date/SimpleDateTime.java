package com.alvovik.common.date;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SimpleDateTime {
	
	private long utcTimeMillis;

	public SimpleDateTime(int year, int month1, int date,
			int hour24, int minute, int second) {
		// SimpleDate and SimpleTime check the ranges and refuse rolled-over dates.
		GregorianCalendar cal = new SimpleDate(year, month1, date).getMidnight(SimpleDate.UTC);
		new SimpleTime(hour24, minute, second).updateTimeInCalendar(cal);
		utcTimeMillis = cal.getTimeInMillis();
	}

	public SimpleDateTime(long timeMillis, TimeZone tz) {
		// Keeps the wall-clock date and time of that instant in tz, stored as if it were UTC.
		GregorianCalendar cal = new SimpleDate(timeMillis, tz).getMidnight(SimpleDate.UTC);
		new SimpleTime(timeMillis, tz).updateTimeInCalendar(cal);
		utcTimeMillis = cal.getTimeInMillis();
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
		SimpleDate d = new SimpleDate(utcTimeMillis, SimpleDate.UTC);
		SimpleTime t = new SimpleTime(utcTimeMillis, SimpleDate.UTC);
		// Example: 2024-03-15 09:05:07 gives 20240315090507.
		long value = d.getYYYYMMDD() * 1000000L
				+ t.getHourOfDay() * 10000 + t.getMinute() * 100 + t.getSecond();
		return (new StringBuilder()).append(value)
				.insert(4, '-').insert(7, '-').insert(10, ' ')
				.insert(13, ':').insert(16, ':').toString();
	}
}
