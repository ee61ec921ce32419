package com.welrator.eib.ui;

import com.welrator.eib.ctrl.MacroCommand;

import java.rmi.RemoteException;

/**
 * Clickable macro UI button. Clicks produces command to edit or stop running macro. 
 */
public interface ButMacro extends UIComponent, MacroCommand {
	/**
	 * Click, long click and ultra long click are separate events; which one fires depends on how
	 * long the button is held.
	 */
	public void onClick(HndUI hnd) throws RemoteException;
	public void onLongClick(HndUI hnd) throws RemoteException;
	public void onUltraLongClick(HndUI hnd) throws RemoteException;
	public void addHndState(Hnd2State hnd) throws RemoteException;
	/**
	 * Direct macro commands; clean selects whether editing starts from an empty macro.
	 */
	public void startMacro(HndUI hnd) throws RemoteException;
	public void startEditMacro(HndUI hnd, boolean clean) throws RemoteException;
	public void stopMacro(HndUI hnd) throws RemoteException;
}
