package com.welrator.eib.ctrl;

import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.VarDef;

import java.io.Serializable;

/**
 * Base of the typed helpers that hold the value of one IO of a device (VarStringHelper...). A
 * helper is the IOHandler of its IODef: the IODef built on it attaches itself, values delivered
 * to the IODef reach receive(), and the helper writes values on the IODef with write().
 * A subclass keeps the typed value and offers setValue(value) (keep and write),
 * setValue(hint, value) (keep only) and the hook onData(hint, value) called on delivery.
 */
public abstract class VarHelper implements EibVirtualDevice.IOHandler, Serializable {
	private static final long serialVersionUID = 1L;

	protected EibVirtualDevice owner;
	/**
	 * transient: after deserialization it is null until getIODef builds the owner's IODefs again.
	 */
	protected transient EibVirtualDevice.IODef iodef;

	protected VarHelper(EibVirtualDevice owner) {
		this.owner = owner;
	}

	/**
	 * Type of the IODef built on this helper.
	 */
	public abstract VarDef getVarDef();

	public void attach(EibVirtualDevice.IODef def) {
		iodef = def;
	}

	public EibVirtualDevice.IODef getIODef() {
		// Building the owner's IODefs attaches this helper. It is still null when the owner builds
		// no IODef on it.
		if (iodef == null && owner != null) {
			owner.getIODefs();
		}
		return iodef;
	}

	/**
	 * Writes a value on the IODef, which routes it to the linked consumers when it is a producer.
	 */
	protected void write(long hint, Object value) {
		EibVirtualDevice.IODef def = getIODef();
		// Without an IODef the value is only kept by the subclass and goes nowhere.
		if (def != null) {
			def.write(hint, value);
		}
	}
}
