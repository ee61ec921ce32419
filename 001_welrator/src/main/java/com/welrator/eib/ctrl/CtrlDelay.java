/*
 * Delays each boolean received on in by the Delay parameter, scheduling a send of it on a timer
 * shared by all delay devices.
 */
package com.welrator.eib.ctrl;

import com.welrator.eib.VarDef;

/**
 * The boolean output out takes each value of the input in after the parameter Delay (ms).
 */
public class CtrlDelay extends CtrlComponent {
	private static final long serialVersionUID = 1L;

	public static final String DELAY = "Delay";

	private static final EibTimer timer = new EibTimer("CtrlDelay", true);

	protected VarBooleanHelper in = new VarBooleanHelper(this, false);
	protected VarIntHelper delay = new VarIntHelper(this, 1000);

	public CtrlDelay() {
		super("DELAY");
	}

	protected void populateIoDefs(IODefs defs) {
		param(defs, DELAY, false, delay, delay.getValue());
		input(defs, "in", in);
		output(defs, "out", VarDef.BOOL);
	}

	protected void compute(String id, final long hint) {
		if (!"in".equals(id)) {
			return;
		}
		// Captured now, so a later input does not change a pending send.
		final boolean value = in.getValue();
		// Negative delays become 0, since EibTimer rejects them.
		timer.schedule(new EibTimerTask() {
			public void run() {
				send("out", hint, value);
			}
		}, Math.max(0, delay.getValue()));
	}
}
