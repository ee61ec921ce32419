package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 * State button UI handle. Set/binds command.
 * 
 */
public interface HndState extends HndUI { 
	/**
	 * Sentinel -1 for an unknown state, which is why valid states are non-negative.
	 */
	int STATE_UNKNOWN=-1;
	public void setState(int state) throws RemoteException;
	public int getState() throws RemoteException;
}
