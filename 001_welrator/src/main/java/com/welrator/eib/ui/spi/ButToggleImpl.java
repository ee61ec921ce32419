package com.welrator.eib.ui.spi;

import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.ctrl.VarBooleanHelper;
import com.welrator.eib.ui.ButToggle;
import com.welrator.eib.ui.HndUI;

import java.util.Properties;

/**
 * Peer of the toggle button: a click writes the opposite of the state the button showed (index)
 * on toggle.out; long and ultra long clicks do the same on toggle.long and toggle.ulong.
 */
public class ButToggleImpl extends SwitchComponentImpl implements ButToggle {
	private static final long serialVersionUID = 1L;

	protected VarBooleanHelper outLong = new VarBooleanHelper(this, false);
	protected VarBooleanHelper outUltraLong = new VarBooleanHelper(this, false);

	public ButToggleImpl(Properties initProperties) {
		super(initProperties, "toggle");
	}

	protected void addOutputs(EibVirtualDevice.IOGroup grpSend) {
		// The extra outputs follow toggle.out in the send group.
		grpSend.addIODef(def("toggle.long", EibVirtualDevice.IODef.PRODUCER, outLong, null));
		grpSend.addIODef(def("toggle.ulong", EibVirtualDevice.IODef.PRODUCER, outUltraLong, null));
	}

	protected void toggle(VarBooleanHelper helper, int index, boolean own) {
		// Index 1 means the button showed on, so false is written; any other index, unknown
		// included, writes true.
		boolean on = index != 1;
		helper.setValue(on);
		// Without own, the shown state stays as it was until a status arrives on toggle.in.
		own(own, on ? 1 : 0);
	}

	public void onClick(HndUI hnd, int index, boolean own) {
		toggle(out, index, own);
	}

	public void onLongClick(HndUI hnd, int index, boolean own) {
		toggle(outLong, index, own);
	}

	public void onUltraLongClick(HndUI hnd, int index, boolean own) {
		toggle(outUltraLong, index, own);
	}

	public Class getComponentClass() {
		return ButToggle.class;
	}
}
