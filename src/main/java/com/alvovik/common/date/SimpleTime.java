package com.alvovik.common.date;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Time of day to the second, with no date or zone. Equality and hash use only hour24, minute and
 * second.
 */
public class SimpleTime {

	private int
		hour12,
		AMorPM,
		hour24,
		minute,
		second,
		hashcode; /* optimization to reduce repeated call to hashcode and delegate computation when first called */
	
	
	
	private void initialize(GregorianCalendar cal) {
		// Calendar.HOUR runs 0 to 11, so both midnight and noon give 0.
		hour12 = cal.get(Calendar.HOUR);
		AMorPM = cal.get(Calendar.AM_PM);
		hour24 = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		second = cal.get(Calendar.SECOND);
	}
	
	public SimpleTime(int hourofday, int minute, int second) {
		// Out-of-range values are rejected here rather than rolled over as a lenient calendar
		// would.
		if (hourofday < 0 || hourofday > 23
				|| minute < 0 || minute > 59
				|| second < 0 || second > 59)
			throw new IllegalArgumentException("Invalid time parameters");
		this.hour24 = hourofday;
		// Example: 13 gives hour12 1 and PM. Both 0 and 12 give hour12 0.
		this.hour12 = hourofday % 12;
		this.AMorPM = hourofday < 12 ? Calendar.AM : Calendar.PM;
		this.minute = minute;
		this.second = second;
	}
	
	public SimpleTime(long timemillis, TimeZone tz) {
		GregorianCalendar cal = new GregorianCalendar(tz);
		cal.setTimeInMillis(timemillis);
		initialize(cal);
	}
	
	public static final SimpleTime NOW(TimeZone tz) {
		return new SimpleTime(System.currentTimeMillis(), tz);
	}
	
	public static final SimpleTime fromSecondsSinceMidnight(int seconds) {
		// Example: 3725 gives 1:02:05. Negative values or values of 86400 and above produce
		// invalid fields and throw.
		return new SimpleTime(seconds / 3600, (seconds % 3600) / 60, seconds % 60);
	}
	
	public final int getSecondsSinceMidnight() {
		return hour24 * 3600 + minute * 60 + second;
	}
	
	/**
	 * Expects "HH:mm:ss" at fixed offsets. A fractional seconds part makes parseInt throw.
	 */
	public static final SimpleTime fromSQLRepresentation(String s) {
		return new SimpleTime(
				Integer.parseInt(s.substring(0, 2)),
				Integer.parseInt(s.substring(3, 5)),
				Integer.parseInt(s.substring(6)));
	}
	
	public final String getSQLTimeFormat() {
		// Adding 100 to the hour forces six digits plus a leading 1, which is then deleted.
		// Example: 9:05:07 gives 1090507, then "090507", then "09:05:07".
		String hhmmss = String.valueOf((100 + hour24) * 10000 + minute * 100 + second);
		return (new StringBuilder()).append(hhmmss).deleteCharAt(0).insert(2, ':').insert(5, ':').toString();
	}

	/** @return value ranging between 0 and 23, both inclusive */
	public final int getHourOfDay() {
		return hour24;
	}
	
	/** @return value ranging between 0 and 59, both inclusive */
	public final int getMinute() {
		return minute;
	}
	
	/** @return value ranging between 0 and 59, both inclusive */
	public final int getSecond() {
		return second;
	}
	
	/** @return value ranging between 0 and 11, both inclusive */
	public final int getHour12() {
		return hour12;
	}

	/**
	 * @return value will be 0 or 1. Constant values can be used
	 * are Calendar.AM and Calendar.PM constants instead for
	 * better usability
	 */
	public final int getAMorPM() {
		return AMorPM;
	}

	public final boolean isAM() {
		return AMorPM == Calendar.AM;
	}

	public final boolean isPM() {
		return AMorPM == Calendar.PM;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof SimpleTime) {
			SimpleTime t = (SimpleTime) o;
			return (t.hour24 == hour24 && t.minute == minute && t.second == second);
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		//we avoid computing repeatedly by storing first result of hashcode computation int and
		//then we return that on repeated call to hashcode
		//due to immutability of the object, it guaranteed that hashcode will be same always
		if(hashcode == 0) {
			// Midnight gives 0, so that time is recomputed on every call, always to the same
			// value.
			hashcode = getSecondsSinceMidnight();
		}
		return hashcode;
	}

	public final Calendar updateTimeInCalendar(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, hour24);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);
		// Only the time fields change; the calendar's date fields stay as they were.
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	public final String getFormattedTime(DateFormat df) {
		// The calendar starts at the current instant in the formatter's zone, so only its time of
		// day is replaced.
		GregorianCalendar cal = new GregorianCalendar(df.getTimeZone());
		updateTimeInCalendar(cal);
		return df.format(cal.getTime());
	}

	@Override
	public String toString() {
		return getSQLTimeFormat();
	}
}
