package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 *  Clickable shatter UI button. Shatter up/release,down/release. 
 */
public interface ButShatter extends UIComponent {
	/**
	 * The shatter uses On for up and Off for down; a click is a short action and a hold is a
	 * sustained one.
	 */
	public void onClickOn(HndUI hnd, boolean own) throws RemoteException; //without incoming message check, it's just "clicked and returns to off state immediately"
	public void onHoldOn(HndUI hnd, boolean own) throws RemoteException;//without incoming message check, it's just "holded down"
	public void onClickOff(HndUI hnd, boolean own) throws RemoteException; //without incoming message check, it's just "clicked and returns to off state immediately"
	public void onHoldOff(HndUI hnd, boolean own) throws RemoteException;//without incoming message check, it's just "holded down"
	/**
	 * The two-state handle shows the current state.
	 */
	public void addHndState(Hnd2State hnd) throws RemoteException;
}
