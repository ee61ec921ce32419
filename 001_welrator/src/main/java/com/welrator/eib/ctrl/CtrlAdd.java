package com.welrator.eib.ctrl;

import com.welrator.eib.VarDef;

/**
 * The output out is the sum of the inputs in1 and in2.
 */
public class CtrlAdd extends CtrlComponent {
	private static final long serialVersionUID = 1L;

	protected VarDoubleHelper in1 = new VarDoubleHelper(this, 0);
	protected VarDoubleHelper in2 = new VarDoubleHelper(this, 0);

	public CtrlAdd() {
		super("ADD");
	}

	protected void populateIoDefs(IODefs defs) {
		input(defs, "in1", in1);
		input(defs, "in2", in2);
		output(defs, "out", VarDef.FLOAT);
	}

	/**
	 * Runs on a value at either input, using the other input's last value. Both start at 0, so in1
	 * = 2 alone gives out 2.
	 */
	protected void compute(String id, long hint) {
		send("out", hint, in1.getValue() + in2.getValue());
	}
}
