package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 * Clickable multistates UI button. Passthrough when intercepted&forwarded.
 */
public interface ButMultiState extends UIComponent {
	/**
	 * The state is an index into the button's states; HndState.STATE_UNKNOWN is -1.
	 */
	public void onSetState(HndUI hnd, int state) throws RemoteException;
	/**
	 * Registers a handle that shows the current state index.
	 */
	public void addHndState(HndState hnd) throws RemoteException;
}
