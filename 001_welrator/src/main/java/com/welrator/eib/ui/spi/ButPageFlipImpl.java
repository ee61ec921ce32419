package com.welrator.eib.ui.spi;

import com.welrator.eib.ui.ButPageFlip;

import java.util.Properties;

/**
 * Peer of the page flip button: the canvas flips the page; the peer, like a text area, shows the
 * text received.
 */
public class ButPageFlipImpl extends TextAreaImpl implements ButPageFlip {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds no IO of its own; the page switch itself is done in the canvas.
	 */
	public ButPageFlipImpl(Properties initProperties) {
		super(initProperties);
	}

	public String getDevTypeName() {
		return str("pageflip.name");
	}

	public String getDevTypeShortName() {
		return str("pageflip.sname");
	}

	public Class getComponentClass() {
		return ButPageFlip.class;
	}
}
