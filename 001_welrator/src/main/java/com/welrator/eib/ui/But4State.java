package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 * Clickable 4-states UI button. Passthrough when intercepted&forwarded.
 * 
 * * 4-state button: HndState handles use of 3 subjects, each one can be on/off.
 * 
 *       clickUp (before clickDown)
 *                 |       clickDown (before ClickUp)
 *                 |            /
 *                / \          / \
 *               /call\        /___\
 *
 *        longClick    ultraLongClick
 *              /\          /\
 *              ///\       ////\
 *              ____        ____
 * 
 * @see But3State
 * @see But5State
 * @see Hnd4State 
 */
public interface But4State extends UIComponent {
	/**
	 * Same event set as But3State; only the type of the handle added differs.
	 */
	public void onClickUp(HndUI hnd4s) throws RemoteException;
	public void onClickDown(HndUI hnd4s) throws RemoteException;
	public void onClick(HndUI hnd4s) throws RemoteException;
	public void onLongClick(HndUI hnd4s) throws RemoteException;
	public void onUltraLongClick(HndUI hnd4s) throws RemoteException;
	/**
	 * Registers a 4-state handle that holds the on/off state of three subjects.
	 */
	public void addHndState(Hnd4State hnd4s) throws RemoteException;
}
