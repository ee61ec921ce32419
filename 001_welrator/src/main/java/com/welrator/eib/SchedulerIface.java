package com.welrator.eib;

import java.util.TimeZone;

/**
 * What a schedule editor needs from the controller that runs the schedules (the Project): the
 * loads, their schedules, the place (for sunrise and sunset) and the controller's clock.
 * A schedule is identified by its load def id, type and index (see Schedule.genKey).
 */
public interface SchedulerIface {
	public LoadDefIface[] getLoadDefsArray();

	/**
	 * The schedules of a load, none for an unknown load.
	 */
	public Schedule[] getSchedules(ObjId loadDefId);

	/**
	 * Stores the schedule on its load def, replacing the one with the same key.
	 */
	public void setSchedule(Schedule schedule);

	/**
	 * Removes the schedule whose key is genKey(loadDefId, type, index).
	 */
	public void delSchedule(ObjId loadDefId, int type, int index);

	/**
	 * Latitude and longitude of the place in degrees (north, east positive), null if not set.
	 */
	public Double getLatitude();

	public Double getLongitude();

	/**
	 * The controller's clock, which the editor may need in place of its own when working out next
	 * fire times.
	 */
	public long getControllerCurrentTimeMillis();

	/**
	 * The controller's zone, which may differ from the editor's.
	 */
	public TimeZone getControllerCurrentTimeZone();
}
