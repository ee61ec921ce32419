package com.welrator.eib.ui.spi;

import com.welrator.eib.ui.ButOval;

import java.util.Properties;

/**
 * Peer of an oval: like a text area, it shows the text received.
 */
public class ButOvalImpl extends TextAreaImpl implements ButOval {
	private static final long serialVersionUID = 1L;

	public ButOvalImpl(Properties initProperties) {
		super(initProperties);
	}

	/**
	 * Only the type names differ (oval.*); everything else is the text area's.
	 */
	public String getDevTypeName() {
		return str("oval.name");
	}

	public String getDevTypeShortName() {
		return str("oval.sname");
	}

	public Class getComponentClass() {
		return ButOval.class;
	}
}
