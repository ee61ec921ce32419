package com.welrator.eib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A look-up table: each case maps the inputs from its point up to the point of the next case to
 * its value (a number, or null for no output). Inputs below the first point give no result.
 */
public class ConvLUT extends EibVirtualConverter {
	private static final long serialVersionUID = 1L;

	protected List<LUTCase> cases = new ArrayList<LUTCase>();

	/**
	 * One row of the table: the inputs from 'from' (included) to 'to' give 'value'.
	 */
	public static class LUTCase implements Serializable {
		private static final long serialVersionUID = 1L;

		protected double from;
		protected double to = Double.POSITIVE_INFINITY;
		protected String value;

		LUTCase(double from, String value) {
			this.from = from;
			this.value = value;
		}

		public double getFrom() {
			return from;
		}

		/**
		 * The point of the next case, +infinity for the last case.
		 */
		public double getTo() {
			return to;
		}

		/**
		 * The output, null for no output.
		 */
		public String getValue() {
			return value;
		}
	}

	/**
	 * Adds a case at the point, replacing the case already there.
	 * @param value a number as text, or null for no output
	 */
	public void addCase(double from, String value) {
		int i = 0;
		// Cases stay sorted by 'from'; this finds the first case at or after the new point.
		while (i < cases.size() && cases.get(i).from < from) {
			i++;
		}
		// A case at the same point is replaced, so points stay unique.
		if (i < cases.size() && cases.get(i).from == from) {
			cases.remove(i);
		}
		cases.add(i, new LUTCase(from, value));
		// The 'to' values must be recomputed after every insert or delete.
		updateRanges();
	}

	public void delCase(LUTCase c) {
		cases.remove(c);
		updateRanges();
	}

	public LUTCase[] getCases() {
		return cases.toArray(new LUTCase[cases.size()]);
	}

	private void updateRanges() {
		for (int i = 0; i < cases.size(); i++) {
			// Example: points 0, 10, 20 give 'to' 10, 20 and +infinity.
			cases.get(i).to = i + 1 < cases.size() ? cases.get(i + 1).from : Double.POSITIVE_INFINITY;
		}
	}

	private LUTCase find(Object data) {
		Double x = toDouble(data);
		LUTCase found = null;
		// Stops at the first case above x and keeps the one before it. Example with points 0, 10,
		// 20: x 15 finds 10. Below 0, or NaN, finds nothing.
		for (int i = 0; x != null && i < cases.size() && cases.get(i).from <= x; i++) {
			found = cases.get(i);
		}
		return found;
	}

	public boolean isDataValid(Object data) {
		return find(data) != null;
	}

	public Object convertData(Object data) {
		LUTCase c = find(data);
		// A case with null value gives null though isDataValid is true. The text is parsed on
		// every call, so non-numeric text throws NumberFormatException here.
		return c == null || c.value == null ? null : Double.valueOf(c.value);
	}

	public String getDisplayString() {
		return "LUT (" + cases.size() + ")";
	}

	public VarDef getOutDef() {
		return VarDef.FLOAT;
	}
}
