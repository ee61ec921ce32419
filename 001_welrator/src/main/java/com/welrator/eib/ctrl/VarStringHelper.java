package com.welrator.eib.ctrl;

import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.VarDef;

/**
 * Text value of one IO of a device (see VarHelper).
 */
public class VarStringHelper extends VarHelper {
	private static final long serialVersionUID = 1L;

	protected String value;

	public VarStringHelper(EibVirtualDevice owner, String value) {
		super(owner);
		this.value = value;
	}

	public VarDef getVarDef() {
		return VarDef.STRING;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Keeps the value and writes it on the IODef.
	 */
	public void setValue(String value) {
		this.value = value;
		// Written with hint 0; the hint variant below only keeps the value.
		write(0, value);
	}

	/**
	 * Keeps a received value.
	 */
	public void setValue(long hint, String value) {
		// Does not write, so a value received from the IODef is not written back to it.
		this.value = value;
	}

	/**
	 * Called with each text delivered to the IODef; keeps it.
	 */
	protected void onData(long hint, String data) {
		setValue(hint, data);
	}

	public void receive(long hint, Object data) {
		// Unlike the other helpers, null is not skipped and becomes the value. Any other type
		// throws ClassCastException.
		onData(hint, (String) data);
	}
}
