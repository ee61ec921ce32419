package com.welrator.eib.ui.spi;

import com.welrator.eib.ui.ButLine;

import java.util.Properties;

/**
 * Peer of a line: like a text area, it shows the text received.
 */
public class ButLineImpl extends TextAreaImpl implements ButLine {
	private static final long serialVersionUID = 1L;

	public ButLineImpl(Properties initProperties) {
		super(initProperties);
	}

	/**
	 * Only the type names differ (line.*); everything else is the text area's.
	 */
	public String getDevTypeName() {
		return str("line.name");
	}

	public String getDevTypeShortName() {
		return str("line.sname");
	}

	public Class getComponentClass() {
		return ButLine.class;
	}
}
