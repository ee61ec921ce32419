package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 * Clickable on/off UI button. Passthrough when intercepted&forwarded.
 * 
 * set/get commands for VDevice
 * 
 * @see Hnd2State
 */
public interface ButOnOff extends UIComponent {
	/**
	 * Separate on and off click events; the own flag is passed through with them.
	 */
	public void onClickOn(HndUI hnd, boolean own)  throws RemoteException; 
	public void onClickOff(HndUI hnd, boolean own)  throws RemoteException;
	/**
	 * The two-state handle shows the current on/off state.
	 */
	public void addHndState(Hnd2State hnd)  throws RemoteException;
}
