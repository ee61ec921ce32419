package com.welrator.eib;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A wall-clock date and time (year, month, day, hour, minute, second) without a time zone, as a
 * schedule stores it: it means the same clock reading wherever it is read. The zone only matters
 * when it is made from or turned into an instant (the constructors, {@link #getCalendar()}).
 * Ordered by date, then time.
 */
public class TimeAbs implements Comparable, Serializable {
	/**
	 * Fields are compared year first down to second, so this order is also the sort order.
	 */
	private static final long serialVersionUID = 1L;

	private int year;
	/** 1 = January */
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;

	/** The clock reading of the calendar, in the calendar's own time zone. */
	public TimeAbs(Calendar c) {
		year = c.get(Calendar.YEAR);
		// Calendar counts months from 0; stored here from 1, so January is 1.
		month = c.get(Calendar.MONTH) + 1;
		day = c.get(Calendar.DAY_OF_MONTH);
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		second = c.get(Calendar.SECOND);
	}

	/** The clock reading of the instant in the given time zone. */
	public TimeAbs(Date date, TimeZone tz) {
		this(calendarOf(date, tz));
	}

	/** The date of <code>date</code> with the time of day of <code>time</code>. */
	public TimeAbs(TimeAbs date, TimeAbs time) {
		year = date.year;
		month = date.month;
		day = date.day;
		setTime(time.hour, time.minute, time.second);
	}

	private static Calendar calendarOf(Date date, TimeZone tz) {
		Calendar c = Calendar.getInstance(tz);
		c.setTime(date);
		return c;
	}

	/** Sets the time of day, keeping the date. */
	public void setTime(int hour, int minute, int second) {
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	/** A new calendar in the default time zone showing this date and time (milliseconds 0). */
	public Calendar getCalendar() {
		// GregorianCalendar wants the month from 0 and uses the default time zone. It is lenient,
		// so out-of-range fields roll over: hour 24 becomes 0h of the next day.
		Calendar c = new GregorianCalendar(year, month - 1, day, hour, minute, second);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	public int getTimeYear() {
		return year;
	}

	/** 1 = January ... 12 = December */
	public int getTimeMonth() {
		return month;
	}

	public int getTimeDay() {
		return day;
	}

	public int getTimeHour() {
		return hour;
	}

	public int getTimeMinute() {
		return minute;
	}

	public int getTimeSecond() {
		return second;
	}

	/** Compares with another TimeAbs; anything else throws ClassCastException. */
	public int compareTo(Object o) {
		// A null argument throws NullPointerException.
		TimeAbs t = (TimeAbs) o;
		// The fields run from most to least significant, so the first difference decides. This
		// matches chronological order only while each field stays in its normal range.
		int[] a = { year, month, day, hour, minute, second };
		int[] b = { t.year, t.month, t.day, t.hour, t.minute, t.second };
		for (int i = 0; i < a.length; i++)
			if (a[i] != b[i])
				return a[i] < b[i] ? -1 : 1;
		return 0;
	}

	public String toString() {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
	}

	/**
	 * Sunrise and sunset at a place, as clock times in the place's time zone, after the NOAA
	 * solar calculator (accurate to about a minute between the polar circles).
	 */
	public static class CalcSunsetSunrise {
		/** sun's centre below the horizon at rise and set: refraction plus half its disc */
		private static final double ZENITH = 90.833;

		private final double latitude;
		private final double longitude;
		private final TimeZone tz;

		/**
		 * @param latitude degrees, north positive
		 * @param longitude degrees, east positive
		 * @param tz time zone of the clock times returned
		 */
		public CalcSunsetSunrise(double latitude, double longitude, TimeZone tz) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.tz = tz;
		}

		/** Sunrise on the date of <code>day</code>, or null when the sun does not rise or set that day. */
		public TimeAbs getSunrise(TimeAbs day) {
			return calc(day, true);
		}

		/** Sunset on the date of <code>day</code>, or null when the sun does not rise or set that day. */
		public TimeAbs getSunset(TimeAbs day) {
			return calc(day, false);
		}

		private TimeAbs calc(TimeAbs day, boolean rise) {
			// Everything is computed in UTC. Clearing leaves 0h 0m 0s 0ms, so the base is midnight
			// UT of the date.
			Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			utc.clear();
			utc.set(day.year, day.month - 1, day.day);
			// Milliseconds since the epoch become days. The epoch is Julian day 2440587.5, so
			// midnight UT of the epoch date gives exactly that value.
			double jd = utc.getTimeInMillis() / 86400000.0 + 2440587.5; // Julian day at 0h UT
			// First guess at local noon, then once more at the time found
			double minutes = utcMinutes(jd + 0.5 - longitude / 360.0, rise);
			if (Double.isNaN(minutes))
				return null;
			// The second pass evaluates the sun at the event time found by the first pass, not at
			// noon. This refines the result by the sun's motion during the day.
			minutes = utcMinutes(jd + minutes / 1440.0, rise);
			if (Double.isNaN(minutes))
				return null;
			// Rounded to the nearest minute, as almanacs give it
			return new TimeAbs(new Date(utc.getTimeInMillis() + Math.round(minutes) * 60000L), tz);
		}

		/** Minutes after 0h UT of the date at which the sun rises (sets), computed at Julian day jd; NaN if it does not. */
		private double utcMinutes(double jd, boolean rise) {
			double t = (jd - 2451545.0) / 36525.0; // Julian centuries since J2000
			// Only the mean longitude is reduced to 0..360; the sines below take any angle.
			double l0 = Math.toRadians(mod360(280.46646 + t * (36000.76983 + t * 0.0003032)));
			double m = Math.toRadians(357.52911 + t * (35999.05029 - 0.0001537 * t));
			double e = 0.016708634 - t * (0.000042037 + 0.0000001267 * t);
			double c = Math.sin(m) * (1.914602 - t * (0.004817 + 0.000014 * t))
					+ Math.sin(2 * m) * (0.019993 - 0.000101 * t) + Math.sin(3 * m) * 0.000289;
			double omega = Math.toRadians(125.04 - 1934.136 * t);
			double lambda = Math.toRadians(Math.toDegrees(l0) + c - 0.00569 - 0.00478 * Math.sin(omega));
			double seconds = 21.448 - t * (46.815 + t * (0.00059 - t * 0.001813));
			double eps = Math.toRadians(23.0 + (26.0 + seconds / 60.0) / 60.0 + 0.00256 * Math.cos(omega));
			double decl = Math.asin(Math.sin(eps) * Math.sin(lambda));

			double y = Math.pow(Math.tan(eps / 2), 2);
			// Degrees of angle times 4 gives minutes of time (360° = 1440 min).
			double eqTime = 4 * Math.toDegrees(y * Math.sin(2 * l0) - 2 * e * Math.sin(m)
					+ 4 * e * y * Math.sin(m) * Math.cos(2 * l0) - 0.5 * y * y * Math.sin(4 * l0)
					- 1.25 * e * e * Math.sin(2 * m));

			double lat = Math.toRadians(latitude);
			double cosHa = Math.cos(Math.toRadians(ZENITH)) / (Math.cos(lat) * Math.cos(decl))
					- Math.tan(lat) * Math.tan(decl);
			// Outside [-1, 1] the sun stays above or below the horizon all day (polar day or
			// night). NaN then makes calc return null.
			if (cosHa < -1 || cosHa > 1)
				return Double.NaN;
			double ha = Math.toDegrees(Math.acos(cosHa));
			// 720 is noon UT at longitude 0, and each degree is 4 minutes. Example: longitude 0,
			// ha 90°, eqTime 0 gives rise 360 (6:00 UT) and set 1080 (18:00 UT).
			return 720 - 4 * (longitude + (rise ? ha : -ha)) - eqTime;
		}

		private static double mod360(double a) {
			// Java's % keeps the sign of the dividend: -30 % 360 is -30, which is shifted to 330.
			a = a % 360.0;
			return a < 0 ? a + 360.0 : a;
		}
	}
}
