package com.welrator.eib.ui.spi;

import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.ctrl.VarBooleanHelper;
import com.welrator.eib.ui.ButShatter;
import com.welrator.eib.ui.HndUI;

import java.util.Properties;

/**
 * Peer of the shutter button, as the blind actuators take it: a hold moves (shatter.out, false up,
 * true down), a click steps or stops (shatter.step, false up, true down). The On side is up.
 */
public class ButShatterImpl extends SwitchComponentImpl implements ButShatter {
	private static final long serialVersionUID = 1L;

	/**
	 * Step output, next to the move output on out.
	 */
	protected VarBooleanHelper step = new VarBooleanHelper(this, false);

	public ButShatterImpl(Properties initProperties) {
		super(initProperties, "shatter");
	}

	protected void addOutputs(EibVirtualDevice.IOGroup grpSend) {
		grpSend.addIODef(def("shatter.step", EibVirtualDevice.IODef.PRODUCER, step, null));
	}

	/**
	 * The On side is up, so it sends false; the Off side below sends true, which is down.
	 */
	public void onClickOn(HndUI hnd, boolean own) {
		step.setValue(false);
		own(own, 1);
	}

	public void onHoldOn(HndUI hnd, boolean own) {
		// There is no release handler: a move is stopped by a click, which sends on step.
		out.setValue(false);
		own(own, 1);
	}

	public void onClickOff(HndUI hnd, boolean own) {
		step.setValue(true);
		own(own, 0);
	}

	public void onHoldOff(HndUI hnd, boolean own) {
		out.setValue(true);
		own(own, 0);
	}

	public Class getComponentClass() {
		return ButShatter.class;
	}
}
