package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 * Clickable press/release UI button. 
 * 
 * set/get commands for VDevice. 
 */
public interface ButPressRelease extends UIComponent {
	/**
	 * Each press is paired with a release.
	 */
	public void onPress(HndUI hnd) throws RemoteException;
	public void onRelease(HndUI hnd) throws RemoteException;
}
