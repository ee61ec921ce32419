package com.welrator.eib.ui.spi;

import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.ctrl.VarIntHelper;
import com.welrator.eib.ui.ButDimmer;
import com.welrator.eib.ui.HndUI;

import java.util.Properties;

/**
 * Peer of the dimmer button: a click switches (dimmer.out), a hold dims up (On side) or down (Off
 * side) and its release stops, on dimmer.dim as a relative dimming command.
 */
public class ButDimmerImpl extends SwitchComponentImpl implements ButDimmer {
	private static final long serialVersionUID = 1L;

	/** relative dimming commands: brighter or darker to the end, and stop */
	public static final int DIM_UP = 9, DIM_DOWN = 1, DIM_STOP = 0;

	/**
	 * Starts at stop so nothing dims before a hold.
	 */
	protected VarIntHelper dim = new VarIntHelper(this, DIM_STOP);

	public ButDimmerImpl(Properties initProperties) {
		super(initProperties, "dimmer");
	}

	protected void addOutputs(EibVirtualDevice.IOGroup grpSend) {
		grpSend.addIODef(def("dimmer.dim", EibVirtualDevice.IODef.PRODUCER, dim, null));
	}

	public void onClickOn(HndUI hnd, boolean own) {
		out.setValue(true);
		own(own, 1);
	}

	public void onHoldOn(HndUI hnd, boolean own) {
		dim.setValue(DIM_UP);
		own(own, 1);
	}

	/**
	 * The release stops what the hold started on dim; out is left as it is.
	 */
	public void onReleaseOn(HndUI hnd, boolean own) {
		dim.setValue(DIM_STOP);
	}

	public void onClickOff(HndUI hnd, boolean own) {
		out.setValue(false);
		own(own, 0);
	}

	public void onHoldOff(HndUI hnd, boolean own) {
		dim.setValue(DIM_DOWN);
	}

	public void onReleaseOff(HndUI hnd, boolean own) {
		dim.setValue(DIM_STOP);
	}

	public Class getComponentClass() {
		return ButDimmer.class;
	}
}
