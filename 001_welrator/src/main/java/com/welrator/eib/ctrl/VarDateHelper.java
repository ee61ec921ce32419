package com.welrator.eib.ctrl;

import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.VarDef;

import java.util.Calendar;

/**
 * Date value of one IO of a device (see VarHelper).
 */
public class VarDateHelper extends VarHelper {
	private static final long serialVersionUID = 1L;

	/**
	 * The Calendar is kept as given, not copied; changing that object changes this value.
	 */
	protected Calendar value;

	public VarDateHelper(EibVirtualDevice owner, Calendar value) {
		super(owner);
		this.value = value;
	}

	public VarDef getVarDef() {
		return VarDef.DATE;
	}

	public Calendar getValue() {
		return value;
	}

	/**
	 * Keeps the value and writes it on the IODef.
	 */
	public void setValue(Calendar value) {
		this.value = value;
		// Written with hint 0.
		write(0, value);
	}

	/**
	 * Keeps a received value.
	 */
	public void setValue(long hint, Calendar value) {
		// Does not write, so a value received from the IODef is not written back to it.
		this.value = value;
	}

	/**
	 * Called with each value delivered to the IODef; keeps it.
	 */
	protected void onData(long hint, Calendar data) {
		setValue(hint, data);
	}

	public void receive(long hint, Object data) {
		// null is ignored; any type other than Calendar throws ClassCastException.
		if (data != null) {
			onData(hint, (Calendar) data);
		}
	}
}
