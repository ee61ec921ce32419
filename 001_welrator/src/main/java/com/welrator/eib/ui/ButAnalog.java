package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 * Analog output UI button. Out value change command (step value)
 * 
 * @see HndAnalog
 */
public interface ButAnalog extends UIComponent {
	/**
	 * The step callbacks move the value by a step; onAnalog passes an absolute value.
	 */
	public void onStepUp(HndUI hnd)  throws RemoteException;
	public void onStepDown(HndUI hnd)  throws RemoteException;
	public void onAnalog(HndUI hnd,double value)  throws RemoteException;
	/**
	 * Registers the handle that shows the current value and its range.
	 */
	public void addHndAnalog(HndAnalog hnd)  throws RemoteException;
}
