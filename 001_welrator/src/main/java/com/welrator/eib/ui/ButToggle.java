package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 * Clickable 2/3 states UI button for toggle switch control panel. Passthrough when intercepted&forwarded.
 * 
 * @see Hnd2State
 * @see ButOnOff
 */
public interface ButToggle extends UIComponent {
	/**
	 * The index selects which position of the toggle was clicked.
	 */
	public void onClick(HndUI hnd,int index, boolean own)  throws RemoteException; 
	public void onLongClick(HndUI hnd,int index, boolean own)  throws RemoteException; 
	public void onUltraLongClick(HndUI hnd,int index, boolean own)  throws RemoteException; 
	/**
	 * The two-state handle shows the toggle's state.
	 */
	public void addHndState(Hnd2State hnd)  throws RemoteException;
}
