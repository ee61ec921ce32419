package com.welrator.eib.ctrl;

import com.welrator.eib.Load;
import com.welrator.eib.ObjId;

import java.rmi.RemoteException;

/**
 * Editing and stopping of a macro (a list of loads, one per load def), as the macro editors use
 * it; the macro button peer (ui.ButMacro) implements it, on a Macro.
 */
public interface MacroCommand {
	/**
	 * Adds a load for the load def (disabled, no value, no delay) and returns it; returns the
	 * load already there if there is one.
	 */
	public Load addLoad(ObjId loadDefId) throws RemoteException;

	/**
	 * The load of the macro for that load def, null if none.
	 */
	public Load getLoad(ObjId loadDefId) throws RemoteException;

	/**
	 * Removes the load for the load def; true if there was one.
	 */
	public boolean delLoad(ObjId loadDefId) throws RemoteException;

	/**
	 * Stores value, delay and enabled of the given load (e.g. a copy edited remotely) in the
	 * macro's load for the same load def; returns that load, null if the macro has none.
	 */
	public Load modifyLoad(Load load) throws RemoteException;

	/**
	 * Sets the load def to the value now, so the user sees the effect while editing.
	 */
	public void sendTestLoad(ObjId loadDefId, Number value) throws RemoteException;

	/**
	 * Stops a running macro and puts it in edit mode.
	 * @param clean as in ui.ButMacro.startEditMacro(HndUI, boolean)
	 */
	public void startEditMacro(boolean clean) throws RemoteException;

	/**
	 * Stops a running macro and ends edit mode.
	 */
	public void stopMacro() throws RemoteException;

	/**
	 * Every method here declares RemoteException, so a caller must handle a failed remote call on
	 * each one, this id lookup included.
	 */
	public ObjId getVirtualPeerId() throws RemoteException;
}
