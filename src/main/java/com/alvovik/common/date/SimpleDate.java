package com.alvovik.common.date;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Calendar date only (year, month, day of month, weekday), from 1 Jan 1900 AD to 31 Dec 2100 AD;
 * it holds no time of day or zone.
 */
public final class SimpleDate {

	public final static int MIN_YEAR = 1900;
	public final static int MAX_YEAR = 2100;
	
	static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	
	private int year;
	private int month0;
	private int month1;
	private int date;
	private int weekday;
	/**
	 * 0 means not computed yet. YYYYMMDD is never 0 in the allowed range.
	 */
	private int hashcode; /* optimization to reduce repeated call to hashcode and delegate computation when first called */
	
	private void initialize(GregorianCalendar cal) {
		year = cal.get(Calendar.YEAR);
		month0 = cal.get(Calendar.MONTH);
		month1 = cal.get(Calendar.MONTH) + 1;
		date = cal.get(Calendar.DAY_OF_MONTH);
		weekday = cal.get(Calendar.DAY_OF_WEEK);
		int era = cal.get(Calendar.ERA);
		// The range and era check runs on the calendar's normalized fields, not on the caller's
		// raw arguments.
		if (year < MIN_YEAR || year > MAX_YEAR || era != GregorianCalendar.AD)
			throw new IllegalArgumentException("Date parameters must be valid and"
					+ " between 1st Jan 1900 AD and 31st Dec 2100 AD inclusive");
	}
	
	
	public SimpleDate(int year, int month1, int date) {
		GregorianCalendar cal = new GregorianCalendar(UTC);
		// clear() drops the current time so only the fields set below count.
		cal.clear();
		cal.set(year, (month1 - 1), date);
		initialize(cal);
		
		// GregorianCalendar is lenient and rolls fields over. For example, 2021-2-30 becomes
		// 2021-03-02, and this comparison rejects it.
		if(!(this.date == date
				&& this.month0 == (month1 - 1)
				&& this.month1 == month1
				&& this.year == year)) {
			throw new IllegalArgumentException(
					"Invalid date : " + year +	"-" + month1 + "-" + date);
		}
	}
	
	public SimpleDate(long timeMillis, TimeZone tz) {
		GregorianCalendar cal = new GregorianCalendar(tz);
		cal.clear();
		cal.setTimeInMillis(timeMillis);
		initialize(cal);
	}
		
	public static SimpleDate TODAY(TimeZone tz) {
		//must use specific TimeZone for consistent local date across different time zones
		return new SimpleDate(System.currentTimeMillis(), tz);
	}
	
	/**
	 * gets simple date from integer representation 
	 */
	public static SimpleDate fromYYYYMMDD(int dateRepresentation) {
		// Example: 20240315 gives 2024, 3, 15. Bad parts such as month 13 are rejected by the
		// constructor.
		return new SimpleDate(
				(dateRepresentation / 10000),
				((dateRepresentation % 10000) / 100),
				(dateRepresentation % 100));
	}

	/**
	 * returns integer representation of this object
	 */
	public int getYYYYMMDD() {
		// Example: 2024-03-15 gives 2024*10000 + 3*100 + 15 = 20240315.
		return year * 10000 + month1 * 100 + date;
	}

	/**
	 * returns a simple date parsed from an SQL date string (yyyy-MM-dd)
	 */
	public static SimpleDate fromSQLFormat(String sqldate) {
		// Only length and dash positions are checked here. Non-digit parts make parseInt throw
		// NumberFormatException.
		if(sqldate.length() != 10 ||
				sqldate.charAt(4) != '-' || sqldate.charAt(7) != '-')
			throw new IllegalArgumentException("Invalid SQL Date Format: " + sqldate);
		return new SimpleDate(
				Integer.parseInt(sqldate.substring(0, 4)),
				Integer.parseInt(sqldate.substring(5, 7)),
				Integer.parseInt(sqldate.substring(8)));
	}

	public String getSQLFormat() {
		int yyyymmdd = getYYYYMMDD();
		// The year is always four digits, so the dashes land correctly: 20240315 becomes
		// "2024-03-15".
		return (new StringBuilder(10)).append(yyyymmdd)
				.insert(4, '-').insert(7, '-').toString();
	}
	
	/**
	 * returns day of month.
	 * For month numbers, use {@link #getMonthOneBased()} or {@link #getMonthZeroBased()}
	 */
	public final int getDate() {
		return date;
	}

	/**
	 * if a zero based month number is needed
	 * i.e. January is month 0 and February is month 1, then use this method 
	 */
	public final int getMonthZeroBased() {
		return month0;
	}

	public final int getMonthOneBased() {
		return month1;
	}
	
	public final int getYear() {
		return year;
	}
	
	public int getWeekday() {
		return weekday;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof SimpleDate) {
			SimpleDate d = (SimpleDate) o;
			// month1 is not compared because it always equals month0 + 1.
			return d.date == date && d.month0 == month0 && d.year == year;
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
			hashcode = getYYYYMMDD();
		}
		return hashcode;
	}
	
	public final GregorianCalendar getMidnight(TimeZone tz) {
		GregorianCalendar cal = new GregorianCalendar(tz);
		cal.clear();
		cal.set(year, month0, date, 0, 0, 0);
		return cal;
	}

	/**
	 * gets a GregorianCalendar object set to hours, minute and seconds
	 * set to 12, 0, 0. This allows most common operations i.e adding
	 * and subtracting days, months years or formatting date etc and
	 * simple and fast.
	 */
	public final GregorianCalendar getNoon(TimeZone tz) {
		GregorianCalendar cal = new GregorianCalendar(tz);
		cal.clear();
		cal.set(year, month0, date, 12, 0, 0);
		return cal;
	}
	
	public final String getFormattedDate(DateFormat df) {
		// The noon calendar uses the formatter's own zone, so the printed date matches the stored
		// fields.
		return df.format(getNoon(df.getTimeZone()).getTime());
	}

	@Override
	public String toString() {
		return getSQLFormat();
	}
}
