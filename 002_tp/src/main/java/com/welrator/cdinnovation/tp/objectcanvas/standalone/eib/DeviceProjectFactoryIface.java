/*
 * Declares the remote interface through which a client reads a device project's screen width and
 * height, start page, longitude and latitude, controller clock and time zone, load definitions,
 * macro commands and schedules, and adds or deletes schedules. Because it extends java.rmi.Remote
 * and every method declares RemoteException, any call can fail in transport and callers must
 * handle that.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.eib;

import com.welrator.eib.LoadDefIface;
import com.welrator.eib.ObjId;
import com.welrator.eib.Schedule;
import com.welrator.eib.ctrl.MacroCommand;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.TimeZone;

public interface DeviceProjectFactoryIface extends Remote {
    /**
     * A shared constant, so any registry bind and any lookup that both use it agree on the same
     * name.
     */
    public final static String RMI_REGISTERED_NAME = "RmiDeviceProject";

    public int getWidth() throws RemoteException;

    public int getHeight() throws RemoteException;

    public String getStartPage() throws RemoteException;

    public Double getLongitude() throws RemoteException;

    public Double getLatitude() throws RemoteException;

    public long getControllerCurrentTimeMillis() throws RemoteException;

    public TimeZone getControllerCurrentTimeZone() throws RemoteException;

    public LoadDefIface[] getLoadDefs() throws RemoteException;

    public MacroCommand[] getMacroCommands() throws RemoteException;

    public MacroCommand getMacroCommand(ObjId id) throws RemoteException;

    public Schedule[] getSchedules(ObjId loadDefId) throws RemoteException;

    /**
     * A schedule is addressed by a load-definition id plus a type and a load number, and
     * delSchedule takes the same type and load number.
     */
    public Schedule getSchedule(ObjId loadDefObjectId, int type, int loadNumber) throws RemoteException;

    public void delSchedule(ObjId scheduleId, int type, int loadNumber) throws RemoteException;

    public void setSchedule(Schedule sched) throws RemoteException;
}
