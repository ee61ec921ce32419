package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 * Analog output UI button (dimmer On analog for dimmer - increase or decrease On analog value in steps).   
 * 
 * @see HndAnalog
 */
public interface ButDimmerBarIncDec extends UIComponent {
	/**
	 * Range from 0 to 100 for the value that the increase and decrease steps change.
	 */
	public static final double MIN_VALUE=0;
	public static final double MAX_VALUE=100;
	/**
	 * Each push is paired with a release, and the value keeps stepping between the two calls.
	 */
	public void onPushInc(HndUI hnd)  throws RemoteException;
	public void onReleaseInc(HndUI hnd)  throws RemoteException;
	public void onPushDec(HndUI hnd)  throws RemoteException;
	public void onReleaseDec(HndUI hnd)  throws RemoteException;
	/**
	 * Sets an absolute value within MIN_VALUE to MAX_VALUE.
	 */
	public void onAnalog(HndUI hnd,double value)  throws RemoteException;
	public void addHndAnalog(HndAnalog hnd)  throws RemoteException;
}
