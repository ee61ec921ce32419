/*
 * Press/release button peer: a press writes true and the matching release writes false on the
 * switch output; unlike the click handlers of the other switch peers, neither handler calls own.
 */
package com.welrator.eib.ui.spi;

import com.welrator.eib.ui.ButPressRelease;
import com.welrator.eib.ui.HndUI;

import java.util.Properties;

/**
 * Peer of the push/release button: true on pressrelease.out while pressed, false on release.
 */
public class ButPressReleaseImpl extends SwitchComponentImpl implements ButPressRelease {
	private static final long serialVersionUID = 1L;

	public void onPress(HndUI hnd) {
		out.setValue(true);
	}

	public void onRelease(HndUI hnd) {
		out.setValue(false);
	}

	/**
	 * Uses the key pressrelease; a subclass passes its own key through the protected constructor.
	 */
	public ButPressReleaseImpl(Properties initProperties) {
		this(initProperties, "pressrelease");
	}

	protected ButPressReleaseImpl(Properties initProperties, String key) {
		super(initProperties, key);
	}

	public Class getComponentClass() {
		return ButPressRelease.class;
	}
}
