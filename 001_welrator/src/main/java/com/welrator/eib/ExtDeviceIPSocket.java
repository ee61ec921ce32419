package com.welrator.eib;

/**
 * A device that takes its commands on a TCP socket.
 */
public class ExtDeviceIPSocket extends ExtDevice {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds no state; address, port and services are those of ExtDevice.
	 */
	public ExtDeviceIPSocket(String name, String descr) {
		super(name, descr);
	}
}
