package com.welrator.eib;

/**
 * Converts a number to a boolean: true from the threshold value up to +infinity, false below it;
 * inverted on request.
 */
public class ConvBoolean extends EibVirtualConverter {
	private static final long serialVersionUID = 1L;

	protected double value;
	protected boolean invert;

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public boolean getInvert() {
		return invert;
	}

	public void setInvert(boolean invert) {
		this.invert = invert;
	}

	public boolean isDataValid(Object data) {
		return toDouble(data) != null;
	}

	public Object convertData(Object data) {
		return Boolean.valueOf(toDouble(data).doubleValue() >= value != invert);
	}

	public String getDisplayString() {
		return "Bool " + (invert ? "< " : ">= ") + value;
	}

	public VarDef getOutDef() {
		return VarDef.BOOL;
	}
}
