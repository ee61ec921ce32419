package com.welrator.vantage;

/**
 * A keypad of a Vantage design; it holds its buttons like an area holds loads.
 */
public class VanKeypad extends VanArea {
	private static final long serialVersionUID = 1L;

	public VanKeypad(int vid, String name) {
		// As a VanArea, getAreas lists it and getLoads finds its buttons.
		super(vid, name);
	}
}
