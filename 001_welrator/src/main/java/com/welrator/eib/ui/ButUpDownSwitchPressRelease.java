package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 *  Clickable up/press,release,andclick; down/press,release,andclick UI button. Operations lock while active. 
 */
public interface ButUpDownSwitchPressRelease extends ButUpDownPressRelease {
	/**
	 * The click events come on top of the inherited press and release events.
	 */
	public void onUpClick(HndUI hnd)  throws RemoteException;
	public void onDownClick(HndUI hnd)  throws RemoteException;
	public void addHndState(Hnd2State hnd)  throws RemoteException; // is up/down active?
}
