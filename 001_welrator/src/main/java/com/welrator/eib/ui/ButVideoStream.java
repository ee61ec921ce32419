package com.welrator.eib.ui;

import java.rmi.RemoteException;

/**
 * Video stream UI button.
 * 
 * @see HndVideoStream
 */
public interface ButVideoStream extends UIComponent {
	/**
	 * Registers the handle that gives where the video is placed.
	 */
	public void addHndVideoStream(HndVideoStream hnd) throws RemoteException;
}
