package com.welrator.modbus.def;

/**
 * A configuration parameter of a Modbus device definition, with its value.
 */
public class Param extends DefNode {
	private static final long serialVersionUID = 1L;

	protected String value;

	public String getValue() {
		return value;
	}

	/**
	 * The value as seen by dependency expressions: a number or true/false when it reads as one,
	 * else the text.
	 */
	Object getTypedValue() {
		if (value == null) {
			return null;
		}
		String v = value.trim();
		// Only the exact lowercase words become Boolean; "True" stays text.
		if (v.equals("true") || v.equals("false")) {
			return Boolean.valueOf(v);
		}
		try {
			// Integer is tried before Double, so "3" is int 3. "3.0", or a number beyond int
			// range, becomes a Double.
			return Integer.valueOf(v);
		} catch (NumberFormatException e) {
			// not an int
		}
		try {
			return Double.valueOf(v);
		} catch (NumberFormatException e) {
			// The untrimmed original text.
			return value;
		}
	}
}
