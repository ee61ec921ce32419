package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 *  Clickable short/long UI button. Short/long clicks produces same program action as for onoff button (not just blind "on").
 */
public interface ButShortLong extends UIComponent {
	/**
	 * Click, hold and release all act on a single subject; the own flag is passed through with
	 * them.
	 */
	public void onClick(HndUI hnd, boolean own) throws RemoteException;
	public void onHold(HndUI hnd, boolean own) throws RemoteException;
	public void onRelease(HndUI hnd, boolean own) throws RemoteException;
	/**
	 * The two-state handle shows the on/off state.
	 */
	public void addHndState(Hnd2State hnd) throws RemoteException;
}
