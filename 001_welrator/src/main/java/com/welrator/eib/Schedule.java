package com.welrator.eib;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A timed value of a load: at the scheduled time the load is set to the value. A load has up to
 * a few schedules of each type, told apart by their index; the load def keeps them by key
 * ({@link #genKey}).
 * <ul>
 * <li>Type 1 (on a date) fires once, at the date and time of the TimeAbs; type 2 (daily) every
 * day and type 3 (weekly) on the weekdays set, at the time of day of the TimeAbs.</li>
 * <li>Weekday bits: 0x10 Monday, 0x20 Tuesday ... 0x400 Sunday.</li>
 * <li>Related to sunrise/sunset: 0 not, 0x1000 before sunrise, 0x2000 after sunrise, 0x3000
 * before sunset, 0x4000 after sunset; the time of day of the TimeAbs is then the offset.</li>
 * </ul>
 * The load def reference is not saved nor sent: whoever gets a schedule attaches it again.
 */
public class Schedule implements Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	public static final int TYPE_DATE = 1, TYPE_DAILY = 2, TYPE_WEEKLY = 3;
	public static final int MONDAY = 0x10, SUNDAY = 0x400;
	public static final int BEFORE_SUNRISE = 0x1000, AFTER_SUNRISE = 0x2000, BEFORE_SUNSET = 0x3000, AFTER_SUNSET = 0x4000;

	private static final String[] DAYS = { "Mo", "Tu", "We", "Th", "Fr", "Sa", "Su" };
	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	protected ObjId loadDefId;
	protected int type;
	protected int index;
	protected Number value;
	protected TimeAbs timeAbs;
	protected int weekdays;
	protected int relatedToSrSs;
	protected boolean enabled = true;
	/**
	 * Transient: it is null after deserialization until setLoadDef is called.
	 */
	protected transient LoadDefIface loadDef;

	/**
	 * @param type 1 on a date, 2 daily, 3 weekly
	 * @param idx the slot of this schedule among those of its load and type
	 */
	public Schedule(ObjId loadDefId, int type, int idx) {
		this.loadDefId = loadDefId;
		this.type = type;
		this.index = idx;
	}

	/**
	 * Key of the schedule of a load with that type and slot.
	 */
	public static String genKey(ObjId loadDefId, int type, int idx) {
		// Type 3 with index 2 gives "<loadDefId>_3_2". Keys are unique only while each load has at
		// most one schedule per type and index.
		return loadDefId + "_" + type + "_" + idx;
	}

	public String getKey() {
		return genKey(loadDefId, type, index);
	}

	/**
	 * The first time at or after <code>from</code> at which this schedule fires, null if it
	 * fires no more (a past date, no weekday set, no time, or a sun-related time without sun
	 * times). Enabled or not does not matter here.
	 * @param sssr sunrise and sunset of the place, needed by sun-related schedules only
	 */
	public TimeAbs getNextFireTime(TimeAbs from, TimeAbs.CalcSunsetSunrise sssr) {
		// A weekly schedule with no weekday bit in 0x7f0 (Monday..Sunday) never fires.
		if (timeAbs == null || (relatedToSrSs != 0 && sssr == null) || type < TYPE_DATE || type > TYPE_WEEKLY
				|| (type == TYPE_WEEKLY && (weekdays & 0x7f0) == 0))
			return null;
		// Days are walked on a UTC calendar: no zone offsets or DST in wall-clock arithmetic.
		// The day before 'from' too, since a time before sunrise may fall on the day before.
		Calendar day = utc(type == TYPE_DATE ? timeAbs : from);
		day.set(Calendar.HOUR_OF_DAY, 0);
		// The walk starts on the day before 'from' and covers days + 1 calendar days (368 for
		// daily and weekly), over a year of days. A date schedule breaks after its single day.
		int days = type == TYPE_DATE ? 1 : 367;
		if (type != TYPE_DATE)
			day.add(Calendar.DAY_OF_MONTH, -1);
		for (int i = 0; i <= days; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
			if (type == TYPE_WEEKLY && (weekdays & dayBit(day)) == 0)
				continue;
			TimeAbs t = fireTimeOn(new TimeAbs(day), sssr);
			// A candidate earlier than 'from', e.g. earlier today, is skipped for the next
			// matching day.
			if (t != null && t.compareTo(from) >= 0)
				return t;
			if (type == TYPE_DATE)
				break;
		}
		return null;
	}

	/** The firing time for the given day, null when the sun does not rise or set then. */
	private TimeAbs fireTimeOn(TimeAbs day, TimeAbs.CalcSunsetSunrise sssr) {
		if (relatedToSrSs == 0)
			return new TimeAbs(day, timeAbs);
		boolean sunrise = relatedToSrSs == BEFORE_SUNRISE || relatedToSrSs == AFTER_SUNRISE;
		TimeAbs sun = sunrise ? sssr.getSunrise(day) : sssr.getSunset(day);
		if (sun == null)
			return null;
		// Offset in seconds from the time of day: 01:30:00 gives 5400.
		int offset = (timeAbs.getTimeHour() * 60 + timeAbs.getTimeMinute()) * 60 + timeAbs.getTimeSecond();
		boolean before = relatedToSrSs == BEFORE_SUNRISE || relatedToSrSs == BEFORE_SUNSET;
		Calendar c = utc(sun);
		// Sunset at 18:00 with SS- 01:30 fires at 16:30. Sunrise at 06:00 with SR- 07:00 fires at
		// 23:00 the day before, which is why the walk starts a day early.
		c.add(Calendar.SECOND, before ? -offset : offset);
		return new TimeAbs(c);
	}

	private static Calendar utc(TimeAbs t) {
		Calendar c = new GregorianCalendar(UTC);
		// Cleared so the milliseconds are 0 and two calendars for the same second compare equal.
		c.clear();
		// Calendar months count from 0, TimeAbs months from 1.
		c.set(t.getTimeYear(), t.getTimeMonth() - 1, t.getTimeDay(), t.getTimeHour(), t.getTimeMinute(), t.getTimeSecond());
		return c;
	}

	/** Weekday bit of the day: Monday 0x10 ... Sunday 0x400. */
	private static int dayBit(Calendar day) {
		// DAY_OF_WEEK is Sunday 1 .. Saturday 7. (d + 5) % 7 gives Monday (2) 0, so 0x10, and
		// Sunday (1) 6, so 0x400.
		return MONDAY << ((day.get(Calendar.DAY_OF_WEEK) + 5) % 7);
	}

	/**
	 * The date ("dd.MM.yy") of a schedule on a date, "n/a" for the others.
	 */
	public String getDisplayDate() {
		if (type != TYPE_DATE || timeAbs == null)
			return "n/a";
		// Only the last two digits of the year are shown.
		return String.format("%02d.%02d.%02d", timeAbs.getTimeDay(), timeAbs.getTimeMonth(), timeAbs.getTimeYear() % 100);
	}

	/**
	 * The weekdays set, e.g. "Mo,We"; "" when none.
	 */
	public String getDisplayDays() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < DAYS.length; i++) {
			if ((weekdays & (MONDAY << i)) != 0)
				sb.append(sb.length() > 0 ? "," : "").append(DAYS[i]);
		}
		return sb.toString();
	}

	/**
	 * "HH:mm", or the offset marked SR-, SR+, SS-, SS+ when related to sunrise or sunset.
	 */
	public String getDisplayTime() {
		if (timeAbs == null)
			return "";
		String prefix;
		switch (relatedToSrSs) {
		case BEFORE_SUNRISE:
			prefix = "SR-";
			break;
		case AFTER_SUNRISE:
			prefix = "SR+";
			break;
		case BEFORE_SUNSET:
			prefix = "SS-";
			break;
		case AFTER_SUNSET:
			prefix = "SS+";
			break;
		default:
			prefix = "";
		}
		return prefix + String.format("%02d:%02d", timeAbs.getTimeHour(), timeAbs.getTimeMinute());
	}

	public String getDisplayOccurence() {
		switch (type) {
		case TYPE_DATE:
			return "Date";
		case TYPE_DAILY:
			return "Daily";
		case TYPE_WEEKLY:
			return "Weekly";
		default:
			return "";
		}
	}

	/**
	 * The value as its load type shows it; "" without a value.
	 */
	public String getDisplayValue() {
		if (value == null)
			return "";
		// Without a load def the plain number is shown.
		return loadDef != null ? LoadDefIface.Helper.toString(value, loadDef.getType()) : value.toString();
	}

	public ObjId getLoadDefId() {
		return loadDefId;
	}

	public int getType() {
		return type;
	}

	public int getIndex() {
		return index;
	}

	public LoadDefIface getLoadDef() {
		return loadDef;
	}

	public void setLoadDef(LoadDefIface loadDef) {
		this.loadDef = loadDef;
	}

	public Number getValue() {
		return value;
	}

	public void setValue(Number value) {
		this.value = value;
	}

	public TimeAbs getTimeAbs() {
		return timeAbs;
	}

	public void setTimeAbs(TimeAbs timeAbs) {
		this.timeAbs = timeAbs;
	}

	public int getWeekdays() {
		return weekdays;
	}

	public void setWeekdays(int weekdays) {
		this.weekdays = weekdays;
	}

	public int getRelatedToSrSs() {
		return relatedToSrSs;
	}

	public void setRelatedToSrSs(int relatedToSrSs) {
		this.relatedToSrSs = relatedToSrSs;
	}

	/**
	 * Same as isEnabled; both names are offered.
	 */
	public boolean getEnabled() {
		return enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * A copy with its own TimeAbs, attached to the same load def.
	 */
	public Object clone() {
		try {
			Schedule s = (Schedule) super.clone();
			// The clone gets its own TimeAbs, so editing its time leaves the original alone. The
			// load def reference is shared.
			if (timeAbs != null)
				s.timeAbs = new TimeAbs(timeAbs, timeAbs);
			return s;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Equal when every saved field is equal (the load def reference is not compared).
	 */
	public boolean equals(Object o) {
		if (!(o instanceof Schedule))
			return false;
		Schedule s = (Schedule) o;
		// Values are compared as doubles, so Integer 1 equals Double 1.0. Times are compared with
		// compareTo.
		return getKey().equals(s.getKey()) && weekdays == s.weekdays && relatedToSrSs == s.relatedToSrSs
				&& enabled == s.enabled && (value == null ? s.value == null : s.value != null && value.doubleValue() == s.value.doubleValue())
				&& (timeAbs == null ? s.timeAbs == null : s.timeAbs != null && timeAbs.compareTo(s.timeAbs) == 0);
	}

	public int hashCode() {
		// Hashed by key alone, which agrees with equals, since equal schedules have equal keys.
		return getKey().hashCode();
	}

	public String toString() {
		return "Schedule[" + getKey() + " " + getDisplayOccurence() + " " + getDisplayDate() + " " + getDisplayDays() + " "
				+ getDisplayTime() + " value=" + value + (enabled ? "" : " disabled") + "]";
	}
}
