package com.welrator.eib.ui;

import java.rmi.RemoteException;
import java.util.Calendar;

/**
 * Time output UI button.
 * 
 * @see HndTime
 */
public interface ButTime extends UIComponent {
	/**
	 * The time comes as a Calendar; only its time fields are meant to be used.
	 */
	public void onTime(HndUI hnd, Calendar time) throws RemoteException; 
	/**
	 * Registers the handle that shows the time.
	 */
	public void addHndTime(HndTime hnd) throws RemoteException;
}
