package com.welrator.eib.ui;

import java.awt.Rectangle;
import java.rmi.RemoteException;

/**
 * Video stream UI button. Set/binds command.
 * 
 * @see ButVideoStream
 */
public interface HndVideoStream extends HndUI {
	/**
	 * Screen area in which the video is drawn.
	 */
	public Rectangle getVideoPlace() throws RemoteException;
}
