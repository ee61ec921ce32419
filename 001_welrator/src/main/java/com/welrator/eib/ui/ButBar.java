package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 * Analog output UI button. Out value change command (bar value)
 * 
 * @see HndAnalog
 */
public interface ButBar extends UIComponent {
	/**
	 * Called with the value picked on the bar.
	 */
	public void onAnalog(HndUI hnd,double value)  throws RemoteException;
	public void addHndAnalog(HndAnalog hnd)  throws RemoteException;
}
