/*
 * Checks Schedule.getNextFireTime for weekly, daily sun-related and one-off date schedules. Every
 * time is built in one fixed zone, so results do not depend on where the tests run.
 */
package com.welrator.eib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class ScheduleTest {
	private static final TimeZone PARIS = TimeZone.getTimeZone("Europe/Paris");

	/**
	 * clear() zeroes the seconds and milliseconds before the fields are set. The month is 1-based
	 * here and is shifted to Calendar's 0-based month.
	 */
	private static TimeAbs at(int y, int mo, int d, int h, int mi) {
		Calendar c = new GregorianCalendar(PARIS);
		c.clear();
		c.set(y, mo - 1, d, h, mi, 0);
		return new TimeAbs(c);
	}

	@Test
	public void weeklyFiresOnNextSelectedWeekday() {
		Schedule s = new Schedule(new ObjId(1), Schedule.TYPE_WEEKLY, 0);
		// Only the time of day of this value is used for a weekly schedule; its date lies far in
		// the past.
		s.setTimeAbs(at(2000, 1, 1, 7, 30));
		s.setWeekdays(0x10 | 0x100); // Monday, Friday
		// Wednesday 15 May 2024 -> Friday 17 May
		assertEquals("2024-05-17 07:30:00", s.getNextFireTime(at(2024, 5, 15, 10, 0), null).toString());
		// at the firing time itself, it still fires then; just after, the next Monday
		assertEquals("2024-05-17 07:30:00", s.getNextFireTime(at(2024, 5, 17, 7, 30), null).toString());
		// One minute past the Friday firing, the next selected day is the following Monday.
		assertEquals("2024-05-20 07:30:00", s.getNextFireTime(at(2024, 5, 17, 7, 31), null).toString());
		s.setWeekdays(0x400); // Sunday
		// From the same Wednesday, Sunday alone gives the Sunday four days later.
		assertEquals("2024-05-19 07:30:00", s.getNextFireTime(at(2024, 5, 15, 10, 0), null).toString());
		s.setWeekdays(0);
		// With no weekday selected there is no next firing.
		assertNull(s.getNextFireTime(at(2024, 5, 15, 10, 0), null));
	}

	@Test
	public void sunRelatedTimeIsOffsetFromSunriseOrSunset() {
		TimeAbs.CalcSunsetSunrise sssr = new TimeAbs.CalcSunsetSunrise(48.85, 2.35, PARIS);
		Schedule s = new Schedule(new ObjId(1), Schedule.TYPE_DAILY, 0);
		// For a sun-related schedule, the 00:30 time of day serves as the 30-minute offset.
		s.setTimeAbs(at(2000, 1, 1, 0, 30));
		s.setRelatedToSrSs(0x2000); // 30 min after sunrise
		TimeAbs day = at(2024, 6, 21, 0, 0);
		TimeAbs sunrise = sssr.getSunrise(day); // about 05:47
		TimeAbs fire = s.getNextFireTime(day, sssr);
		// Compared in minutes of the day: the sunrise minute plus 30.
		assertEquals(sunrise.getTimeHour() * 60 + sunrise.getTimeMinute() + 30, fire.getTimeHour() * 60 + fire.getTimeMinute());
		assertEquals(21, fire.getTimeDay());
		// once passed, the next day's
		assertEquals(22, s.getNextFireTime(at(2024, 6, 21, 12, 0), sssr).getTimeDay());
		s.setRelatedToSrSs(0x3000); // 30 min before sunset (about 21:58)
		TimeAbs sunset = sssr.getSunset(day);
		fire = s.getNextFireTime(at(2024, 6, 21, 12, 0), sssr);
		// Before sunset, the offset is subtracted from the sunset minute.
		assertEquals(sunset.getTimeHour() * 60 + sunset.getTimeMinute() - 30, fire.getTimeHour() * 60 + fire.getTimeMinute());
	}

	@Test
	public void dateScheduleFiresOnceOnly() {
		Schedule s = new Schedule(new ObjId(1), Schedule.TYPE_DATE, 2);
		s.setTimeAbs(at(2024, 5, 15, 18, 0));
		assertEquals("2024-05-15 18:00:00", s.getNextFireTime(at(2024, 5, 15, 0, 0), null).toString());
		// A minute after its only firing, a date schedule has nothing left to fire.
		assertNull(s.getNextFireTime(at(2024, 5, 15, 18, 1), null));
	}
}
