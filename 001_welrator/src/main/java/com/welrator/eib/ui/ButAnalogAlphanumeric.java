package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 * Analog output UI button. Out value change command (alphanumeric value, integer)
 * 
 * @see HndAnalog
 */
public interface ButAnalogAlphanumeric extends UIComponent {
	/**
	 * The value arrives as a double even though the entry is an integer.
	 */
	public void onAnalog(HndUI hnd,double value)  throws RemoteException;
	/**
	 * Registers the handle that shows the value.
	 */
	public void addHndAnalog(HndAnalog hnd)  throws RemoteException;
}
