/*
 * Remote handle that holds one dynamic text, which can be set and read back.
 */
package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 * Dynamic text UI button.
 *
 */
public interface HndText extends HndUI {
	public void setDynamicText(String text) throws RemoteException;
	public String getDynamicText() throws RemoteException;
}
