/*
 * Two-state remote handle for a macro, with one extra call, forceEdit.
 */
package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 * Macro set/binds command
 */
public interface HndMacro extends Hnd2State {
	public void forceEdit() throws RemoteException;
}
