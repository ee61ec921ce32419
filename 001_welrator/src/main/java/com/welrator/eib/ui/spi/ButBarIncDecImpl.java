package com.welrator.eib.ui.spi;

import com.welrator.eib.ui.ButBarIncDec;

import java.util.Properties;

/**
 * Peer of the bar with arrows; the arrows step the bar, which reports through onAnalog.
 */
public class ButBarIncDecImpl extends ButBarImpl implements ButBarIncDec {
	private static final long serialVersionUID = 1L;

	public ButBarIncDecImpl(Properties initProperties) {
		// Has its own key, so the IOs are barincdec.in and barincdec.out and not those of the
		// plain bar.
		this(initProperties, "barincdec");
	}

	protected ButBarIncDecImpl(Properties initProperties, String key) {
		super(initProperties, key);
	}

	public Class getComponentClass() {
		return ButBarIncDec.class;
	}
}
