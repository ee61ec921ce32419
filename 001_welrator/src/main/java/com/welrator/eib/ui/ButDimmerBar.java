package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 * Analog output UI button. Out value change command (by dimmer On handle position).
 * 
 * @see HndAnalog
 */
public interface ButDimmerBar extends UIComponent {
	/**
	 * Range of the handle position, from 0 to 100, which onAnalog values are expected to lie
	 * within.
	 */
	public static final double MIN_VALUE=0;
	public static final double MAX_VALUE=100;
	/**
	 * Value is the position of the On handle, within MIN_VALUE to MAX_VALUE.
	 */
	public void onAnalog(HndUI hnd,double value)  throws RemoteException;
	public void addHndAnalog(HndAnalog hnd)  throws RemoteException;
}
