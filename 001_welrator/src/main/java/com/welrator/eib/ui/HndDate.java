package com.welrator.eib.ui;

import java.rmi.RemoteException;
import java.util.Calendar;

/**
 * Date UI button. Set/binds command (Date value)
 * 
 * @see ButDate
 */
public interface HndDate extends HndUI {
	/**
	 * The date is given as a Calendar.
	 */
	public void setDate(Calendar date) throws RemoteException;
	public Calendar getDate() throws RemoteException;
}
