package com.welrator.eib.ui;

import java.rmi.RemoteException;
import java.util.Calendar;

/**
 * Date output UI button. Out value change command (Date value)
 * 
 * @see HndDate
 */
public interface ButDate extends UIComponent {
	/**
	 * The date comes as a Calendar; only its date fields are meant to be used.
	 */
	public void onDate(HndUI hnd,Calendar date)  throws RemoteException; 
	/**
	 * Registers the handle that shows the date.
	 */
	public void addHndDate(HndDate hnd)  throws RemoteException;
}
