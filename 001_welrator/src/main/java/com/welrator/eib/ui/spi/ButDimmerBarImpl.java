package com.welrator.eib.ui.spi;

import com.welrator.eib.ui.ButDimmerBar;

import java.util.Properties;

/**
 * Peer of the dimmer bar: the brightness in percent goes to dimmerbar.out.
 */
public class ButDimmerBarImpl extends AnalogComponentImpl implements ButDimmerBar {
	private static final long serialVersionUID = 1L;

	public ButDimmerBarImpl(Properties initProperties) {
		this(initProperties, "dimmerbar");
	}

	/**
	 * Key constructor for subclasses; the key prefixes the IO names, dimmerbar by default.
	 */
	protected ButDimmerBarImpl(Properties initProperties, String key) {
		super(initProperties, key);
	}

	public Class getComponentClass() {
		return ButDimmerBar.class;
	}
}
