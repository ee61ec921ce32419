package com.welrator.eib.ui.spi;

import com.welrator.eib.ui.ButBar;

import java.util.Properties;

/**
 * Peer of the bar: the percent picked on the bar goes to bar.out.
 */
public class ButBarImpl extends AnalogComponentImpl implements ButBar {
	private static final long serialVersionUID = 1L;

	public ButBarImpl(Properties initProperties) {
		this(initProperties, "bar");
	}

	/**
	 * Lets subclasses such as the arrow bar give their own key and IO names.
	 */
	protected ButBarImpl(Properties initProperties, String key) {
		super(initProperties, key);
	}

	public Class getComponentClass() {
		return ButBar.class;
	}
}
