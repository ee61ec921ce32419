/*
 * Computes out as in times Factor plus Offset each time the input or either parameter receives a
 * value; send writes out only when the result changes.
 */
package com.welrator.eib.ctrl;

import com.welrator.eib.VarDef;

/**
 * The output out is the input in times the parameter Factor plus the parameter Offset.
 */
public class CtrlScale extends CtrlComponent {
	private static final long serialVersionUID = 1L;

	public static final String FACTOR = "Factor";
	public static final String OFFSET = "Offset";

	protected VarDoubleHelper in = new VarDoubleHelper(this, 0);
	/**
	 * Starts at 1 so a new device passes its input through: in 5 gives out 5 * 1 + 0 = 5.
	 */
	protected VarDoubleHelper factor = new VarDoubleHelper(this, 1);
	protected VarDoubleHelper offset = new VarDoubleHelper(this, 0);

	public CtrlScale() {
		super("SCALE");
	}

	protected void populateIoDefs(IODefs defs) {
		param(defs, FACTOR, false, factor, factor.getValue());
		param(defs, OFFSET, false, offset, offset.getValue());
		input(defs, "in", in);
		output(defs, "out", VarDef.FLOAT);
	}

	protected void compute(String id, long hint) {
		send("out", hint, in.getValue() * factor.getValue() + offset.getValue());
	}
}
