package com.welrator.eib.ui.spi;

import com.welrator.eib.ui.ButRectangle;

import java.util.Properties;

/**
 * Peer of a rectangle: like a text area, it shows the text received.
 */
public class ButRectangleImpl extends TextAreaImpl implements ButRectangle {
	private static final long serialVersionUID = 1L;

	public ButRectangleImpl(Properties initProperties) {
		super(initProperties);
	}

	/**
	 * Only the type names differ (rectangle.*); everything else is the text area's.
	 */
	public String getDevTypeName() {
		return str("rectangle.name");
	}

	public String getDevTypeShortName() {
		return str("rectangle.sname");
	}

	public Class getComponentClass() {
		return ButRectangle.class;
	}
}
