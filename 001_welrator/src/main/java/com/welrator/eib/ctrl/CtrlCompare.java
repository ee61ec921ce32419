package com.welrator.eib.ctrl;

import com.welrator.eib.VarDef;

/**
 * The boolean output out is true while the input in is above the parameter Threshold.
 */
public class CtrlCompare extends CtrlComponent {
	private static final long serialVersionUID = 1L;

	public static final String THRESHOLD = "Threshold";

	protected VarDoubleHelper in = new VarDoubleHelper(this, 0);
	protected VarDoubleHelper threshold = new VarDoubleHelper(this, 0);

	public CtrlCompare() {
		super("COMPARE");
	}

	protected void populateIoDefs(IODefs defs) {
		param(defs, THRESHOLD, false, threshold, threshold.getValue());
		input(defs, "in", in);
		output(defs, "out", VarDef.BOOL);
	}

	/**
	 * The test is strictly above: an input equal to the threshold gives false. Threshold is no
	 * master parameter, so a new Threshold also recomputes.
	 */
	protected void compute(String id, long hint) {
		send("out", hint, in.getValue() > threshold.getValue());
	}
}
