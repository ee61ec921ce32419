package com.welrator.eib.ctrl;

import com.welrator.eib.VarDef;

import java.util.ArrayList;
import java.util.List;

/**
 * A logic gate AND, OR or XOR of n boolean inputs in1..inN (parameter Inputs, 2 to 16) to the
 * boolean output out.
 */
public class CtrlGate extends CtrlComponent {
	private static final long serialVersionUID = 1L;

	public static final String INPUTS = "Inputs";

	protected VarIntHelper inputs = new VarIntHelper(this, 2);
	protected List<VarBooleanHelper> ins = new ArrayList<VarBooleanHelper>();

	/**
	 * @param kind AND, OR or XOR
	 */
	public CtrlGate(String kind) {
		super(kind);
	}

	protected void populateIoDefs(IODefs defs) {
		// Inputs is kept in 2..16: 20 gives 16 and 0 gives 2. The parameter shows the clamped
		// value.
		int n = Math.max(2, Math.min(16, inputs.getValue()));
		// A master parameter: a new count builds the IODefs again, with inputs in1..inN.
		param(defs, INPUTS, true, inputs, n);
		// The list only grows, so an input that is removed and added back keeps its last value.
		while (ins.size() < n) {
			ins.add(new VarBooleanHelper(this, false));
		}
		for (int i = 0; i < n; i++) {
			input(defs, "in" + (i + 1), ins.get(i));
		}
		output(defs, "out", VarDef.BOOL);
	}

	protected void compute(String id, long hint) {
		// Same clamp as populateIoDefs, which added a helper for each of the n inputs. With 3
		// inputs of which 2 are true: AND false, OR true, XOR false.
		int n = Math.max(2, Math.min(16, inputs.getValue())), on = 0;
		for (int i = 0; i < n; i++) {
			on += ins.get(i).getValue() ? 1 : 0;
		}
		boolean out = "AND".equals(typeName) ? on == n : "OR".equals(typeName) ? on > 0 : on % 2 == 1;
		send("out", hint, out);
	}
}
