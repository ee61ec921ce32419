package com.welrator.eib;

/**
 * A ser2net server: each of its serial lines is reached on a TCP port of the server. On the
 * loopback address it stands for this machine's own serial lines.
 */
public class ExtDeviceSer2Net extends ExtDevice {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds no state; its serial lines are added as its services.
	 */
	public ExtDeviceSer2Net(String name, String descr) {
		super(name, descr);
	}
}
