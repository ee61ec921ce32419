package com.welrator.eib.ui;

import com.welrator.tp.comp.Color;

import java.rmi.RemoteException;

/**
 * Colour output UI button.
 */
public interface ButColor extends UIComponent {
	/**
	 * Called with the colour picked on the button.
	 */
	public void onColor(HndColor hnd, Color color) throws RemoteException;
}
