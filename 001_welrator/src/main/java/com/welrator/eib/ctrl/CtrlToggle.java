package com.welrator.eib.ctrl;

import com.welrator.eib.VarDef;

/**
 * A flip-flop: each true received on the input in inverts the boolean output out.
 */
public class CtrlToggle extends CtrlComponent {
	private static final long serialVersionUID = 1L;

	protected VarBooleanHelper in = new VarBooleanHelper(this, false);
	protected boolean state;

	public CtrlToggle() {
		super("TOGGLE");
	}

	protected void populateIoDefs(IODefs defs) {
		input(defs, "in", in);
		output(defs, "out", VarDef.BOOL);
	}

	protected void compute(String id, long hint) {
		// A false input changes nothing, so the inputs true, false, true give out true, then
		// false.
		if (in.getValue()) {
			state = !state;
			send("out", hint, state);
		}
	}
}
