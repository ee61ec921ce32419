/*
 * Declares a second remote interface that works on LoadDef and ScheduledLoad objects. It lists
 * macro buttons, load definitions and scheduled loads, and creates, fetches or removes a scheduled
 * load by key. It also starts and stops the schedule and resets or saves the stored loads. Each
 * method declares RemoteException, so any call may fail in transport.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.eib;

import com.welrator.eib.LoadDef;
import com.welrator.eib.ui.ButMacro;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

public interface DeviceProjectIface extends Remote {
    public ButMacro[] getMacroButs() throws RemoteException;

    public LoadDef[] getLoadDefs() throws RemoteException;

    public ScheduledLoad[] getScheduledLoads() throws RemoteException;

    public void removeScheduledLoad(LoadDef loadDef, int removeScheduleKey) throws RemoteException;

    public ScheduledLoad getScheduledLoad(LoadDef loadDef, int triggerType, int scheduleKey) throws RemoteException;

    public ScheduledLoad scheduleLoad(LoadDef loadDef, int type, boolean enabled, Number value, int timeRelatedToSrSs,
                                      Date startingDate, Date time, int weekdays, int scheduleKey)
            throws RemoteException;

    public void startSchedule() throws RemoteException;

    public void stopSchedule() throws RemoteException;

    public void resetScheduledLoads() throws RemoteException;

    public void saveScheduledLoads() throws RemoteException;
}
