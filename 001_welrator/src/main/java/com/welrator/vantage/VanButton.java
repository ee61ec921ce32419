package com.welrator.vantage;

import com.welrator.eib.EibVirtualDevice.IODef;
import com.welrator.eib.VarDef;

/**
 * A keypad button of a Vantage design: it reports press (true) and release (false).
 */
public class VanButton extends VanLoadBase {
	private static final long serialVersionUID = 1L;

	public VanButton(int vid, String name) {
		super(vid, name, "Button");
	}

	protected VanIODef[] createIODefs() {
		// Producer only: the button reports press and release but cannot be set.
		return new VanIODef[] {ioDef("press", IODef.PRODUCER, VarDef.BOOL)};
	}
}
