package com.welrator.eib.ctrl;

import com.welrator.eib.VarDef;

/**
 * The boolean output out is the negation of the input in.
 */
public class CtrlNot extends CtrlComponent {
	private static final long serialVersionUID = 1L;

	protected VarBooleanHelper in = new VarBooleanHelper(this, false);

	public CtrlNot() {
		super("NOT");
	}

	protected void populateIoDefs(IODefs defs) {
		input(defs, "in", in);
		output(defs, "out", VarDef.BOOL);
	}

	/**
	 * Runs on each input value; this device writes nothing to out before the first one.
	 */
	protected void compute(String id, long hint) {
		send("out", hint, !in.getValue());
	}
}
