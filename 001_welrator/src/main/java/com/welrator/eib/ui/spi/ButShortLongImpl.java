package com.welrator.eib.ui.spi;

import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.ctrl.VarBooleanHelper;
import com.welrator.eib.ui.ButShortLong;
import com.welrator.eib.ui.HndUI;

import java.util.Properties;

/**
 * Peer of the short/long button: a short click switches like an on/off button (the opposite of
 * the current state on shortlong.out); a hold writes true on shortlong.long, its release false.
 */
public class ButShortLongImpl extends SwitchComponentImpl implements ButShortLong {
	private static final long serialVersionUID = 1L;

	protected VarBooleanHelper outLong = new VarBooleanHelper(this, false);

	public ButShortLongImpl(Properties initProperties) {
		super(initProperties, "shortlong");
	}

	protected void addOutputs(EibVirtualDevice.IOGroup grpSend) {
		grpSend.addIODef(def("shortlong.long", EibVirtualDevice.IODef.PRODUCER, outLong, null));
	}

	public void onClick(HndUI hnd, boolean own) {
		// Any state other than 1 counts as off, so a click from an unknown state turns on.
		boolean on = getState() != 1;
		out.setValue(on);
		own(own, on ? 1 : 0);
	}

	/**
	 * Hold and release touch only shortlong.long; out and the shown state stay as they are.
	 */
	public void onHold(HndUI hnd, boolean own) {
		outLong.setValue(true);
	}

	public void onRelease(HndUI hnd, boolean own) {
		outLong.setValue(false);
	}

	public Class getComponentClass() {
		return ButShortLong.class;
	}
}
