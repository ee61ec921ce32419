package com.welrator.vantage;

import com.welrator.eib.EibVirtualDevice.IODef;
import com.welrator.eib.VarDef;

/**
 * A relay or blind load of a Vantage design: switched on/off (open/closed).
 */
public class VanRelayBlind extends VanLoadBase {
	private static final long serialVersionUID = 1L;

	public VanRelayBlind(int vid, String name, String loadType) {
		super(vid, name, loadType);
	}

	protected VanIODef[] createIODefs() {
		// A bool state replaces the level, both reported and set.
		return new VanIODef[] {ioDef("state", IODef.PRODUCER | IODef.CONSUMER, VarDef.BOOL)};
	}
}
