package com.welrator.eib.ui.spi;

import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.ctrl.VarHelper;

import java.util.Properties;

/**
 * Base of the peers with one main output (key.out) and one main input (key.in): the IO ids and
 * the type names come from the bundle under the peer's key.
 */
public abstract class KeyedComponentImpl extends UIComponentImpl {
	private static final long serialVersionUID = 1L;

	protected String key;

	protected KeyedComponentImpl(Properties initProperties, String key) {
		super(initProperties);
		// Prefix of the IO ids and the bundle keys: key "time" gives time.out, time.in, time.name
		// and time.sname.
		this.key = key;
	}

	/**
	 * The helpers of key.out and key.in.
	 */
	protected abstract VarHelper getOut();

	protected abstract VarHelper getIn();

	protected void populateIoDefs(EibVirtualDevice.IODefs defs) {
		EibVirtualDevice.IOGroup grpSend = new EibVirtualDevice.IOGroup(str("grp.send.name"), str("grp.send.desc"));
		// key.out is always the first output and key.in the first input; the extra ones follow.
		grpSend.addIODef(def(key + ".out", EibVirtualDevice.IODef.PRODUCER, getOut(), null));
		addOutputs(grpSend);
		defs.addIOGroup(grpSend);
		EibVirtualDevice.IOGroup grpReceive = new EibVirtualDevice.IOGroup(str("grp.receive.name"), str("grp.receive.desc"));
		grpReceive.addIODef(def(key + ".in", EibVirtualDevice.IODef.CONSUMER, getIn(), null));
		addInputs(grpReceive);
		defs.addIOGroup(grpReceive);
	}

	/**
	 * Adds the outputs of the peer beside key.out.
	 */
	protected void addOutputs(EibVirtualDevice.IOGroup grpSend) {
	}

	/**
	 * Adds the inputs of the peer beside key.in.
	 */
	protected void addInputs(EibVirtualDevice.IOGroup grpReceive) {
	}

	/**
	 * When the bundle lacks the key, str returns the key itself, so "time.name" is shown as it
	 * stands.
	 */
	public String getDevTypeName() {
		return str(key + ".name");
	}

	public String getDevTypeShortName() {
		return str(key + ".sname");
	}
}
