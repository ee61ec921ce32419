package com.welrator.eib.ui.spi;

import com.welrator.eib.ui.ButAnalogAlphanumeric;

import java.util.Properties;

/**
 * Peer of the alphanumeric analog entry: the percent entered goes to alnum.out.
 */
public class ButAnalogAlphanumericImpl extends AnalogComponentImpl implements ButAnalogAlphanumeric {
	private static final long serialVersionUID = 1L;

	public ButAnalogAlphanumericImpl(Properties initProperties) {
		this(initProperties, "alnum");
	}

	/**
	 * Lets subclasses give their own key, which prefixes the IO names (alnum.out here).
	 */
	protected ButAnalogAlphanumericImpl(Properties initProperties, String key) {
		super(initProperties, key);
	}

	public Class getComponentClass() {
		return ButAnalogAlphanumeric.class;
	}
}
