package com.welrator.eib.ui;

import java.rmi.RemoteException;
import java.util.Calendar;

/**
 * Time UI button. Set/binds command (Time value)
 * 
 * @see ButTime
 */
public interface HndTime extends HndUI {
	/**
	 * The time is given as a Calendar.
	 */
	public void setTime(Calendar time) throws RemoteException;
	public Calendar getTime() throws RemoteException;
}
