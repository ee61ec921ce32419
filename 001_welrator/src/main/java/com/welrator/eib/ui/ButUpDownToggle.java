/*
 * Remote callbacks for a two-direction button: the up and down sides each get click, long-click
 * and ultra-long-click events. Every call may throw RemoteException.
 */
package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 *  Clickable up/click/longclick/ultralongclick; down/click/longclick/ultralongclick UI button.  
 * 
 * @see RollerBlinds
 */
public interface ButUpDownToggle extends UIComponent {
	public void onUpClick(HndUI hnd) throws RemoteException;
	public void onUpLongClick(HndUI hnd) throws RemoteException;
	public void onUpUltraLongClick(HndUI hnd) throws RemoteException;
	public void onDownClick(HndUI hnd) throws RemoteException;
	public void onDownLongClick(HndUI hnd) throws RemoteException;
	public void onDownUltraLongClick(HndUI hnd) throws RemoteException;
	/**
	 * Takes a four-state handle, where the other up/down buttons take a two-state one.
	 */
	public void addHndState(Hnd4State hnd) throws RemoteException;
}
