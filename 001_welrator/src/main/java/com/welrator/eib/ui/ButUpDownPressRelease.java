package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 * Clickable up/press release, down/press release UI button. 
 * 
 * @see RollerBlinds
 */
public interface ButUpDownPressRelease extends UIComponent {
	/**
	 * Each up and down press is paired with its own release.
	 */
	public void onUpPress(HndUI hnd)  throws RemoteException;
	public void onUpRelease(HndUI hnd)  throws RemoteException;
	public void onDownPress(HndUI hnd)  throws RemoteException;
	public void onDownRelease(HndUI hnd)  throws RemoteException;
}
