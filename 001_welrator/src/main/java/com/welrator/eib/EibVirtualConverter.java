package com.welrator.eib;

import java.io.Serializable;

/**
 * Converts the values carried by a link (VLink) from its producer to its consumer.
 */
public abstract class EibVirtualConverter implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Whether this converter gives a result for the value; a link does not pass on the values
	 * for which it does not.
	 */
	public abstract boolean isDataValid(Object value);

	/**
	 * The converted value of a valid value; null stands for no output.
	 */
	public abstract Object convertData(Object value);

	/**
	 * Short text shown in the links table.
	 */
	public abstract String getDisplayString();

	/**
	 * Type of the converted values; ANY when they keep the type of the input.
	 */
	public abstract VarDef getOutDef();

	/**
	 * A value as a number: numbers, booleans (1 or 0) and numeric text; null for anything else.
	 */
	protected static Double toDouble(Object value) {
		// A null value gives null without calling the conversion; any other value is cast to
		// Double, so the FLOAT conversion must return a Double or null.
		return value == null ? null : (Double) VarDef.FLOAT.convertToNativeJavaType(value);
	}

	/**
	 * The converter shows as its display string wherever it is printed.
	 */
	public String toString() {
		return getDisplayString();
	}
}
