package com.welrator.vantage;

/**
 * An area of a Vantage design (a floor, a room); it holds areas, keypads and loads.
 */
public class VanArea extends VanObj {
	private static final long serialVersionUID = 1L;

	/**
	 * vid is the object's VID in the design file.
	 */
	public VanArea(int vid, String name) {
		super(vid, name);
	}
}
