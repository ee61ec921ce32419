package com.welrator.vantage;

import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.VarDef;

/**
 * An input/output of a load, button or task, on the device of its vantage (VanDef), so it can
 * be linked like any other IODef.
 */
public class VanIODef extends EibVirtualDevice.IODef {

	public VanIODef(String id, String name, String shortName, int flags, VarDef varDef) {
		// The full name fills both name arguments of the base IODef.
		super(id, name, shortName, name, flags, varDef, null);
	}
}
