package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 * Canvas panel control. Provides navigation from one "page" to others.
 * 
 *    Canvas panel is back-end part of UI canvas "pages" horizontal scrolling handling. If used, each page is associated with its name.
 *    
 * @see UIFactoryIface
 */
public interface HndCanvasCtrl extends HndUI {
	/**
	 * Returns the name of the page now shown.
	 */
	public String getCurrentPageName() throws RemoteException;
	/**
	 * Returns true if switching to the named page worked.
	 */
	public boolean switchToPage(String name) throws RemoteException;
}
