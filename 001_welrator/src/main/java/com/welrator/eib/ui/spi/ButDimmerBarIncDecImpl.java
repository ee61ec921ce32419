package com.welrator.eib.ui.spi;

import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.ctrl.VarIntHelper;
import com.welrator.eib.ui.ButDimmerBarIncDec;
import com.welrator.eib.ui.HndUI;

import java.util.Properties;

/**
 * Peer of the dimmer bar with arrows: the bar sets the brightness in percent (dimmerbarincdec.out);
 * holding an arrow dims up or down on dimmerbarincdec.dim until its release stops it.
 */
public class ButDimmerBarIncDecImpl extends AnalogComponentImpl implements ButDimmerBarIncDec {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at stop and uses ButDimmerImpl's command values, so both dimmers send the same codes.
	 */
	protected VarIntHelper dim = new VarIntHelper(this, ButDimmerImpl.DIM_STOP);

	public ButDimmerBarIncDecImpl(Properties initProperties) {
		super(initProperties, "dimmerbarincdec");
	}

	/**
	 * dim is an extra producer output besides the percent written on out.
	 */
	protected void addOutputs(EibVirtualDevice.IOGroup grpSend) {
		grpSend.addIODef(def("dimmerbarincdec.dim", EibVirtualDevice.IODef.PRODUCER, dim, null));
	}

	public void onPushInc(HndUI hnd) {
		dim.setValue(ButDimmerImpl.DIM_UP);
	}

	/**
	 * Each release sends stop; without it the dimming would run on to the end.
	 */
	public void onReleaseInc(HndUI hnd) {
		dim.setValue(ButDimmerImpl.DIM_STOP);
	}

	public void onPushDec(HndUI hnd) {
		dim.setValue(ButDimmerImpl.DIM_DOWN);
	}

	public void onReleaseDec(HndUI hnd) {
		dim.setValue(ButDimmerImpl.DIM_STOP);
	}

	public Class getComponentClass() {
		return ButDimmerBarIncDec.class;
	}
}
