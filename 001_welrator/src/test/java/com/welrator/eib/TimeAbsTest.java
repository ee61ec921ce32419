/*
 * Checks the sunrise and sunset calculation of TimeAbs.CalcSunsetSunrise, for a mid-latitude city
 * and for a day with no sunrise far north.
 */
package com.welrator.eib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class TimeAbsTest {
	/**
	 * Minutes since midnight, so times can be compared with a tolerance.
	 */
	private static int minutes(TimeAbs t) {
		return t.getTimeHour() * 60 + t.getTimeMinute();
	}

	/** Vienna at the summer solstice (CEST): almanac sunrise 04:53, sunset 20:58. */
	@Test
	public void sunriseSunsetVienna() {
		TimeZone tz = TimeZone.getTimeZone("Europe/Vienna");
		Calendar c = new GregorianCalendar(tz);
		c.set(2021, Calendar.JUNE, 21, 0, 0, 0);
		TimeAbs day = new TimeAbs(c);
		TimeAbs.CalcSunsetSunrise sssr = new TimeAbs.CalcSunsetSunrise(48.2, 16.37, tz);
		TimeAbs rise = sssr.getSunrise(day);
		TimeAbs set = sssr.getSunset(day);
		assertEquals(21, rise.getTimeDay());
		// Allows a tolerance of three minutes on each side.
		assertEquals(4 * 60 + 53, minutes(rise), 3);
		assertEquals(20 * 60 + 58, minutes(set), 3);
	}

	/** Beyond the polar circle in midwinter the sun does not rise. */
	@Test
	public void polarNightHasNoSunrise() {
		TimeZone tz = TimeZone.getTimeZone("Europe/Oslo");
		// This calendar uses the default time zone; at latitude 78.2 the calculation returns null
		// instead of a time.
		TimeAbs day = new TimeAbs(new GregorianCalendar(2021, Calendar.DECEMBER, 21));
		assertNull(new TimeAbs.CalcSunsetSunrise(78.2, 15.6, tz).getSunrise(day));
	}
}
