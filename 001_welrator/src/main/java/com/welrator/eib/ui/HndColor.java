package com.welrator.eib.ui;

import com.welrator.tp.comp.Color;

import java.rmi.RemoteException;

/**
 * Colour UI handle: an RGB colour and a white channel (0..255).
 */
public interface HndColor extends HndUI {
	/**
	 * The colour peer calls this only once a colour is known.
	 */
	public void setColor(Color color) throws RemoteException;
	public Color getColor() throws RemoteException;
	/**
	 * The white level is 0..255; the peer calls this only once a level has arrived.
	 */
	public void setWhite(int white) throws RemoteException;
	public int getWhite() throws RemoteException;
}
