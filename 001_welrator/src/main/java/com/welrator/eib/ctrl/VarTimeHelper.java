package com.welrator.eib.ctrl;

import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.VarDef;

import java.util.Calendar;

/**
 * Time of day value of one IO of a device: a VarDateHelper typed TIME.
 */
public class VarTimeHelper extends VarDateHelper {
	private static final long serialVersionUID = 1L;

	public VarTimeHelper(EibVirtualDevice owner, Calendar value) {
		super(owner, value);
	}

	public VarDef getVarDef() {
		// Only the type differs; the value is held and received as in VarDateHelper.
		return VarDef.TIME;
	}
}
