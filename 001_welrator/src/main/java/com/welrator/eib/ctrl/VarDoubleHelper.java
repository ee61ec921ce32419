package com.welrator.eib.ctrl;

import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.VarDef;

/**
 * Number value of one IO of a device (see VarHelper).
 */
public class VarDoubleHelper extends VarHelper {
	private static final long serialVersionUID = 1L;

	protected double value;

	public VarDoubleHelper(EibVirtualDevice owner, double value) {
		super(owner);
		this.value = value;
	}

	public VarDef getVarDef() {
		return VarDef.FLOAT;
	}

	public double getValue() {
		return value;
	}

	/**
	 * Keeps the value and writes it on the IODef.
	 */
	public void setValue(double value) {
		this.value = value;
		// Written with hint 0.
		write(0, value);
	}

	/**
	 * Keeps a received value.
	 */
	public void setValue(long hint, double value) {
		// Does not write, so a value received from the IODef is not written back to it.
		this.value = value;
	}

	/**
	 * Called with each value delivered to the IODef; keeps it.
	 */
	protected void onData(long hint, double data) {
		setValue(hint, data);
	}

	/**
	 * A null value (not convertible to the type) is ignored.
	 */
	public void receive(long hint, Object data) {
		if (data != null) {
			// Only a Double is accepted: an Integer delivered here throws ClassCastException.
			onData(hint, ((Double) data).doubleValue());
		}
	}
}
