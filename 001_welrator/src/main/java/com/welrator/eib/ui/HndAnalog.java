package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 * Analog output handle for UI button. Out value change command.
 * 
 * @see ButAnalog
 * @see ButAnalogAlphanumeric
 * @see ButBar
 */
public interface HndAnalog extends HndUI {
	/**
	 * Sets the value to show together with its min and max range; the one-argument form keeps the
	 * range already set.
	 */
	public void setAnalog(double value_to_shown, double min, double max) throws RemoteException;
	public void setAnalog(double value_to_shown) throws RemoteException;
	public double getAnalog() throws RemoteException;
	public double getAnalogMin() throws RemoteException;
	public double getAnalogMax() throws RemoteException;
}
