package com.welrator.eib.ui.spi;

import com.welrator.eib.ui.ButAnalogAlphanumericIncDec;

import java.util.Properties;

/**
 * Peer of the alphanumeric analog entry with arrows; the centre area reports through onAnalog.
 */
public class ButAnalogAlphanumericIncDecImpl extends ButAnalogAlphanumericImpl implements ButAnalogAlphanumericIncDec {
	private static final long serialVersionUID = 1L;

	public ButAnalogAlphanumericIncDecImpl(Properties initProperties) {
		// Has its own key, so its IOs are alnumincdec.in and alnumincdec.out, apart from the plain
		// entry's alnum ones.
		this(initProperties, "alnumincdec");
	}

	protected ButAnalogAlphanumericIncDecImpl(Properties initProperties, String key) {
		super(initProperties, key);
	}

	public Class getComponentClass() {
		return ButAnalogAlphanumericIncDec.class;
	}
}
