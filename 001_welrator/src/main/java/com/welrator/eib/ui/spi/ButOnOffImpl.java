package com.welrator.eib.ui.spi;

import com.welrator.eib.ui.ButOnOff;
import com.welrator.eib.ui.HndUI;

import java.util.Properties;

/**
 * Peer of the on/off button: a click writes true (on) or false (off) on onoff.out.
 */
public class ButOnOffImpl extends SwitchComponentImpl implements ButOnOff {
	private static final long serialVersionUID = 1L;

	/**
	 * The On side writes true and the Off side false.
	 */
	public void onClickOn(HndUI hnd, boolean own) {
		out.setValue(true);
		own(own, 1);
	}

	public void onClickOff(HndUI hnd, boolean own) {
		out.setValue(false);
		own(own, 0);
	}

	public ButOnOffImpl(Properties initProperties) {
		this(initProperties, "onoff");
	}

	/**
	 * Key constructor for subclasses like the push button, which use their own IO prefix.
	 */
	protected ButOnOffImpl(Properties initProperties, String key) {
		super(initProperties, key);
	}

	public Class getComponentClass() {
		return ButOnOff.class;
	}
}
