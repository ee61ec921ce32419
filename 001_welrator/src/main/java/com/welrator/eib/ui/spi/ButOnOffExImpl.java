package com.welrator.eib.ui.spi;

import com.welrator.eib.ui.ButOnOffEx;

import java.util.Properties;

/**
 * Peer of the push button (an on/off button made of push/release areas).
 */
public class ButOnOffExImpl extends ButOnOffImpl implements ButOnOffEx {
	private static final long serialVersionUID = 1L;

	public ButOnOffExImpl(Properties initProperties) {
		// Has its own key, onoffex, so its IOs are apart from a plain on/off button's.
		this(initProperties, "onoffex");
	}

	protected ButOnOffExImpl(Properties initProperties, String key) {
		super(initProperties, key);
	}

	public Class getComponentClass() {
		return ButOnOffEx.class;
	}
}
