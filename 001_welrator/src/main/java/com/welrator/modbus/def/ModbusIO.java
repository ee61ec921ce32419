package com.welrator.modbus.def;

/**
 * A value a Modbus device exports: read from the device (receiver), written to it
 * (transmitter) or both, with the type of its variable.
 */
public class ModbusIO extends DefNode {
	private static final long serialVersionUID = 1L;

	/** "r", "w" or "rw" */
	protected String access;
	/** bool, int, float or string; any other type or none leaves the value free */
	protected String type;

	public boolean isReceiver() {
		// Matched by letter, so "rw" is both receiver and transmitter. A null access is neither.
		return access != null && access.contains("r");
	}

	public boolean isTransmitter() {
		return access != null && access.contains("w");
	}

	public String getType() {
		return type;
	}
}
