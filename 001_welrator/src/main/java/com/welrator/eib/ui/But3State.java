package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 * Clickable 3-states UI button. Passthrough when intercepted&forwarded.
 * 
 * * 3-state button: HndState handles use of 2 subjects, each one can be on/off or any-or-none.
 * 
 *         clickUp (before clickDown)
 *                  |       clickDown (before ClickUp)
 *                  |            /
 *                 / \          / \
 *                /call\        /___\
 *
 *         longClick    ultraLongClick
 *               /\          /\
 *               ///\       ////\
 *               ____        ____
 * 
 * @see But4State
 * @see But5State
 * @see Hnd3State 
 */
public interface But3State extends UIComponent {
	/**
	 * Every callback can be called across RMI, so each one declares RemoteException; the handle
	 * tells which UI instance raised the event.
	 */
	public void onClickUp(HndUI hnd3s) throws RemoteException; 
	public void onClickDown(HndUI hnd3s) throws RemoteException;
	public void onClick(HndUI hnd3s) throws RemoteException;
	public void onLongClick(HndUI hnd3s) throws RemoteException;
	public void onUltraLongClick(HndUI hnd3s) throws RemoteException;
	/**
	 * Registers a state handle for the button; its states stand for the two subjects shown in the
	 * diagram above.
	 */
	public void addHndState(Hnd3State hnd3s) throws RemoteException;
}
