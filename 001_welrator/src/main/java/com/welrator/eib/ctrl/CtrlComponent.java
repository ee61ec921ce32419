package com.welrator.eib.ctrl;

import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.VarDef;

/**
 * Base of the logic devices of the controller sheets (see CtrlFactory). A device has inputs and
 * parameters, each held by a typed helper, and outputs. Each value delivered to an input or a
 * parameter calls compute(), which writes the outputs with send(). Changing a master parameter
 * builds the IODefs again instead.
 */
public abstract class CtrlComponent extends EibVirtualDevice {
	private static final long serialVersionUID = 1L;

	protected String typeName;

	/**
	 * @param typeName the name of the kind of device (AND, DELAY...), also its first name
	 */
	protected CtrlComponent(String typeName) {
		super(typeName, null);
		this.typeName = typeName;
	}

	public String getDevTypeName() {
		return typeName;
	}

	/**
	 * Computes the outputs after a value was delivered to the input or parameter of that id.
	 */
	protected abstract void compute(String id, long hint);

	protected void input(IODefs defs, String id, VarHelper helper) {
		defs.addIODef(new IODef(id, id, id, null, IODef.CONSUMER, helper.getVarDef(), new Recompute(helper)));
	}

	protected void output(IODefs defs, String id, VarDef type) {
		defs.addIODef(new IODef(id, id, id, null, IODef.PRODUCER, type, null));
	}

	/**
	 * A parameter: a value edited in the property sheet, which a link may also feed.
	 * @param value the current value of the helper, given to the new IODef
	 */
	protected void param(IODefs defs, String id, boolean master, VarHelper helper, Object value) {
		// Every parameter is both producer and consumer, so a link can read it and feed it. MASTER
		// is added only where a change must build the IODefs again.
		int flags = IODef.VARIABLE | IODef.PRODUCER | IODef.CONSUMER | IODef.NO_DRAW_PRODUCER | (master ? IODef.MASTER : 0);
		IODef def = new IODef(id, id, id, null, flags, helper.getVarDef(), new Recompute(helper));
		def.setVariable(value);
		defs.addIODef(def);
	}

	/**
	 * Writes a value on an output when it differs from the last one written there.
	 */
	protected void send(String id, long hint, Object value) {
		IODef def = getIODef(id);
		// The value must not be null. A value equal to the last one is not written again, e.g. 3.0
		// after 3.0.
		if (!value.equals(def.getValue())) {
			def.write(hint, value);
		}
	}

	/**
	 * Passes the values delivered to an IODef to its helper, then computes the outputs (or builds
	 * the IODefs again after a master parameter changed). Nothing is computed while the IODefs are
	 * being built.
	 */
	private class Recompute implements IOHandler {
		private final VarHelper helper;

		Recompute(VarHelper helper) {
			this.helper = helper;
		}

		public void attach(IODef def) {
			helper.attach(def);
		}

		public void receive(long hint, Object data) {
			IODef def = helper.getIODef();
			// Read before the helper takes the new value, so the master check below compares
			// against the earlier one.
			Object old = def.getValue();
			helper.receive(hint, data);
			// While the IODefs are being built, a delivery only updates the helper.
			if (ioDefs == null) {
				return;
			}
			// A master parameter never calls compute(); any other IODef always does.
			if (def.isMaster()) {
				if (data != null && !data.equals(old)) {
					// Dropping the IODefs makes them be built again with the new master value. A
					// null or unchanged value leaves them as they are.
					ioDefs = null;
				}
			} else {
				compute(def.getId(), hint);
			}
		}
	}
}
