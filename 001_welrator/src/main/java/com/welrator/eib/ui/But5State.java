package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 * Clickable 5-states UI button. Passthrough when intercepted&forwarded.
 * 
 *   * 5-state button: HndState handles use of 4 subjects, each one can be on/off.
 *   
 *         clickUp (before clickDown)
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
 * @see But4State
 * @see Hnd5State 
 */
public interface But5State extends UIComponent {
	/**
	 * Same event set as But3State and But4State; only the handle type differs.
	 */
	public void onClickUp(HndUI hnd5s) throws RemoteException;
	public void onClickDown(HndUI hnd5s) throws RemoteException;
	public void onClick(HndUI hnd5s) throws RemoteException;
	public void onLongClick(HndUI hnd5s) throws RemoteException;
	public void onUltraLongClick(HndUI hnd5s) throws RemoteException;
	/**
	 * Registers a 5-state handle that holds the on/off state of four subjects.
	 */
	public void addHndState(Hnd5State hnd5s) throws RemoteException;
}
