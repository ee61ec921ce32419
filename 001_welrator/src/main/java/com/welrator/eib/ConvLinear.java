package com.welrator.eib;

/**
 * Maps the input range [srcMin, srcMax] linearly onto the output range [dstMin, dstMax]. An
 * input out of range is transformed all the same (mode 0), ignored (mode 1), or brought to the
 * nearest range limit first (mode 2).
 */
public class ConvLinear extends EibVirtualConverter {
	private static final long serialVersionUID = 1L;

	private static final int IGNORE = 1, LIMIT = 2;

	protected int mode;
	protected double srcMin;
	protected double srcMax = 1;
	protected double dstMin;
	protected double dstMax = 1;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public double getSrcMin() {
		return srcMin;
	}

	public void setSrcMin(double srcMin) {
		this.srcMin = srcMin;
	}

	public double getSrcMax() {
		return srcMax;
	}

	public void setSrcMax(double srcMax) {
		this.srcMax = srcMax;
	}

	public double getDstMin() {
		return dstMin;
	}

	public void setDstMin(double dstMin) {
		this.dstMin = dstMin;
	}

	public double getDstMax() {
		return dstMax;
	}

	public void setDstMax(double dstMax) {
		this.dstMax = dstMax;
	}

	public boolean isDataValid(Object data) {
		Double x = toDouble(data);
		// Only IGNORE rejects inputs outside the range; the bounds may be given in either order.
		return x != null && (mode != IGNORE || (x >= Math.min(srcMin, srcMax) && x <= Math.max(srcMin, srcMax)));
	}

	public Object convertData(Object data) {
		double x = toDouble(data);
		if (mode == LIMIT) {
			// Clamps to the range whichever bound is larger.
			x = Math.max(Math.min(srcMin, srcMax), Math.min(Math.max(srcMin, srcMax), x));
		}
		// A zero-width source range gives dstMin instead of dividing by zero.
		if (srcMax == srcMin) {
			return dstMin;
		}
		// Example: [0, 100] to [0, 10] maps 50 to 5. In mode 0, 150 maps to 15.
		return dstMin + (x - srcMin) * (dstMax - dstMin) / (srcMax - srcMin);
	}

	public String getDisplayString() {
		return "Lin [" + srcMin + ", " + srcMax + "] > [" + dstMin + ", " + dstMax + "]";
	}

	public VarDef getOutDef() {
		return VarDef.FLOAT;
	}
}
