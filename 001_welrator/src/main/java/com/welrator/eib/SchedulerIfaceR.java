package com.welrator.eib;

import java.rmi.RemoteException;
import java.util.TimeZone;

/**
 * SchedulerIface for a controller that may be reached through RMI: the same calls, each of
 * which may fail with a RemoteException.
 */
public interface SchedulerIfaceR {
	public LoadDefIface[] getLoadDefsArray() throws RemoteException;

	public Schedule[] getSchedules(ObjId loadDefId) throws RemoteException;

	public void setSchedule(Schedule schedule) throws RemoteException;

	public void delSchedule(ObjId loadDefId, int type, int index) throws RemoteException;

	public Double getLatitude() throws RemoteException;

	public Double getLongitude() throws RemoteException;

	/**
	 * Each call is a separate remote call, so the controller's time and its time zone are not read
	 * at the same instant.
	 */
	public long getControllerCurrentTimeMillis() throws RemoteException;

	public TimeZone getControllerCurrentTimeZone() throws RemoteException;
}
