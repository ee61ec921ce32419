package com.welrator.embed.gui;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.TimeZone;

/**
 * The device setup as the setup pages and the runtime see it: settings by key, the controller's
 * clock and time zone, and the device controls. Remote, so an applet can reach the device's setup.
 */
public interface SetupIface extends Remote {

    /**
     * Calls may cross to the device over RMI, so each one can fail with RemoteException.
     */
    String  getString(String key) throws RemoteException;
    String  getString(String key, String def) throws RemoteException;
    int     getInteger(String key, int def) throws RemoteException;
    double  getDouble(String key, double def) throws RemoteException;
    boolean getBoolean(String key, boolean def) throws RemoteException;

    void setString(String key, String value) throws RemoteException;
    void setDouble(String key, double value) throws RemoteException;
    void setBoolean(String key, boolean value) throws RemoteException;

    /** the time zone of the controller's local time (setting LOCALE_TIMEZONE) */
    TimeZone getTimeZoneLOC() throws RemoteException;
    /**
     * The controller's clock; read it here rather than the local JVM clock, since this side may
     * run elsewhere.
     */
    long getCurrentTimeMillis() throws RemoteException;
    void ctrlSetDateTime(Date date) throws RemoteException;

    /** touch calibration on the next start */
    void ctrlRecalibrate(Object param) throws RemoteException;
    /** reboot / power off after the given seconds */
    void ctrlReboot(int delay) throws RemoteException;
    /**
     * The delay is in seconds, as for ctrlReboot.
     */
    void ctrlPoweroff(int delay) throws RemoteException;

    /** flushes and stops the running project before a reboot or power off */
    void stopGracefully() throws RemoteException;
}
