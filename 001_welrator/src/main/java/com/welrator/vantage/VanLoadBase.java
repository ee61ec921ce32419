package com.welrator.vantage;

import com.welrator.eib.EibVirtualDevice.IODef;
import com.welrator.eib.VarDef;

/**
 * A load of a Vantage design (a light, dimmed): its level in percent can be set and is reported.
 * Buttons and relays/blinds are loads of their own kinds.
 */
public class VanLoadBase extends VanObj {
	private static final long serialVersionUID = 1L;

	protected String loadType;

	public VanLoadBase(int vid, String name, String loadType) {
		super(vid, name);
		this.loadType = loadType;
	}

	public String getLoadType() {
		return loadType;
	}

	protected VanIODef[] createIODefs() {
		// Producer and consumer: the INT level can be both set and reported.
		return new VanIODef[] {ioDef("level", IODef.PRODUCER | IODef.CONSUMER, VarDef.INT)};
	}
}
