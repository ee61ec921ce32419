package com.welrator.vantage;

import com.welrator.eib.EibVirtualDevice.IODef;
import com.welrator.eib.VarDef;

/**
 * A task of a Vantage design: started (true) or stopped (false), and its state reported.
 */
public class VanTask extends VanObj {
	private static final long serialVersionUID = 1L;

	public VanTask(int vid, String name) {
		super(vid, name);
	}

	protected VanIODef[] createIODefs() {
		// One bool both ways: set true to start the task, false to stop it; the state is reported.
		return new VanIODef[] {ioDef("state", IODef.PRODUCER | IODef.CONSUMER, VarDef.BOOL)};
	}
}
