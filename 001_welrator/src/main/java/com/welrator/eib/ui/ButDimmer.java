package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 *  Clickable dimmer UI button. Dimmer on/dim,off.
 */
public interface ButDimmer extends UIComponent {
	/**
	 * The own flag is passed through with each event. Click, hold and release exist for both the
	 * On and the Off side.
	 */
	public void onClickOn(HndUI hnd, boolean own)  throws RemoteException; //without incoming message check, it's just "clicked and returns to off state immediately"
	public void onHoldOn(HndUI hnd, boolean own)  throws RemoteException;//without incoming message check, it's just "holded down"
	public void onReleaseOn(HndUI hnd, boolean own)  throws RemoteException;//without incoming message check, it's just "released just after hold down"
	public void onClickOff(HndUI hnd, boolean own)  throws RemoteException; //without incoming message check, it's just "clicked and returns to off state immediately"
	public void onHoldOff(HndUI hnd, boolean own)  throws RemoteException;//without incoming message check, it's just "holded down"
	public void onReleaseOff(HndUI hnd, boolean own)  throws RemoteException;//without incoming message check, it's just "released just after hold down"
	/**
	 * The two-state handle shows the on/off state of the dimmer.
	 */
	public void addHndState(Hnd2State hnd)  throws RemoteException;
}
