package com.welrator.eib;

/**
 * An IR/serial gateway on the network (its IR and serial ports are reached over TCP).
 */
public class ExtDeviceGlobalCache extends ExtDevice {
	private static final long serialVersionUID = 1L;

	/**
	 * Adds no state; its type alone makes IrRemote accept its TCP services.
	 */
	public ExtDeviceGlobalCache(String name, String descr) {
		super(name, descr);
	}
}
