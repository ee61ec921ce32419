package com.welrator.eib;

import java.math.BigDecimal;

/**
 * A load: something a macro or a schedule sets to a value (a lamp, a dimmer, a shutter, a
 * thermostat set point...). The type tells how the value is chosen and shown: two-state types
 * take 0 or 1 and show a label for each, numeric types take a value from min to max in steps.
 * Implemented by LoadDef (in the project) and LoadDefWrapper (its copy sent to remote panels).
 */
public interface LoadDefIface {
	public ObjId getId();

	public String getName();

	/**
	 * Load type, one of {@link Helper#getTypeIds()}.
	 */
	public int getType();

	public Number getMin();

	public Number getMax();

	public Number getStep();

	/**
	 * The load types: their names, default ranges, and value stepping and display.
	 */
	public static class Helper {
		/** two-state types with the labels of the values 0 and 1 */
		private static final int[] TWO_STATE = { 1, 2, 5, 6, 7, 9, 10, 11, 12, 13 };
		/**
		 * LABELS[i] holds the labels of the values 0 and 1 of TWO_STATE[i], so both arrays must
		 * keep the same length and order. For example, type 12 sits at index 8, its labels are
		 * {"Up", "Down"} and its name is "Up/Down".
		 */
		private static final String[][] LABELS = { { "OFF", "ON" }, { "Down", "Up" }, { "Stop", "Start" },
				{ "Close", "Open" }, { "Disable", "Enable" }, { "Open", "Close" }, { "Start", "Stop" },
				{ "Enable", "Disable" }, { "Up", "Down" }, { "ON", "OFF" } };

		/** numeric types: percent (3, 8), temperature (4), any value (100), a fixed value (101) */
		private static final int DIMMER = 3, TEMPERATURE = 4, POSITION = 8, VALUE = 100, FIXED = 101;

		/**
		 * The order in which types are listed and searched by name. Every name is different, so a
		 * name from getTypeName always maps back to its type.
		 */
		private static final int[] TYPE_IDS = { 1, 13, 2, 12, 5, 10, 6, 9, 7, 11, DIMMER, POSITION, TEMPERATURE, VALUE, FIXED };

		public static int[] getTypeIds() {
			// A copy, so callers cannot change the table.
			return TYPE_IDS.clone();
		}

		/**
		 * Name of a type, shown in the loads table; "Unknown" for an id that is no type.
		 */
		public static String getTypeName(int type) {
			String[] labels = labels(type);
			if (labels != null)
				return labels[0] + "/" + labels[1];
			switch (type) {
			case DIMMER:
				return "Dimmer (%)";
			case POSITION:
				return "Position (%)";
			case TEMPERATURE:
				return "Temperature";
			case VALUE:
				return "Value";
			case FIXED:
				return "Fixed Value";
			default:
				return "Unknown";
			}
		}

		public static String getTypeName(LoadDefIface loadDef) {
			return getTypeName(loadDef.getType());
		}

		/**
		 * The type with that name, -1 if none.
		 */
		public static int getTypeByName(String name) {
			for (int type : TYPE_IDS)
				if (getTypeName(type).equals(name))
					return type;
			return -1;
		}

		/**
		 * Two-state types and unknown ids start at 0.
		 */
		public static Integer getDefaultMinForType(int type) {
			switch (type) {
			case TEMPERATURE:
				return 5;
			case FIXED:
				return 1;
			default:
				return 0;
			}
		}

		public static Integer getDefaultMaxForType(int type) {
			switch (type) {
			case DIMMER:
			case POSITION:
			case VALUE:
				return 100;
			case TEMPERATURE:
				return 35;
			default:
				// Two-state types, the fixed value and unknown ids end at 1.
				return 1;
			}
		}

		public static Double getDefaultStepForType(int type) {
			// Temperature moves in half degrees. Every other type moves in whole units.
			return type == TEMPERATURE ? 0.5 : 1.0;
		}

		/**
		 * Numeric types have an editable range; a fixed value keeps min = max = the value.
		 */
		public static boolean isMinMaxEditableForType(int type) {
			// Two-state types take only 0 or 1, so their range cannot be edited.
			return isStepped(type) || type == FIXED;
		}

		public static boolean isStepEditableForType(int type) {
			return isStepped(type);
		}

		/**
		 * The value one step above v (two-state types: 1), within the load's max; a null or
		 * out-of-range value starts from the range. A fixed value stays as it is.
		 */
		public static Number valueUp(Number v, LoadDefIface loadDef) {
			return step(v, loadDef, 1);
		}

		/**
		 * The value one step below v (two-state types: 0), within the load's min.
		 */
		public static Number valueDown(Number v, LoadDefIface loadDef) {
			return step(v, loadDef, -1);
		}

		/**
		 * Text of a value of a load of that type: the label of a two-state value, a percent,
		 * a temperature in degrees Celsius, or the number; "" for null.
		 */
		public static String toString(Number v, int type) {
			if (v == null)
				return "";
			String[] labels = labels(type);
			if (labels != null)
				return labels[v.intValue() != 0 ? 1 : 0];
			String s = format(v.doubleValue());
			switch (type) {
			case DIMMER:
			case POSITION:
				return s + "%";
			case TEMPERATURE:
				return s + "\u00b0C";
			default:
				return s;
			}
		}

		private static Number step(Number v, LoadDefIface loadDef, int dir) {
			int type = loadDef.getType();
			// For two-state types, up always gives 1 and down always gives 0, whatever v is.
			if (labels(type) != null)
				return Integer.valueOf(dir > 0 ? 1 : 0);
			// The fixed value and unknown ids return v as it is, even when it is null.
			if (!isStepped(type))
				return v;
			// Stepped types need min and max set, because both are read below.
			Number min = loadDef.getMin(), max = loadDef.getMax(), step = loadDef.getStep();
			// A null v starts at min in both directions, and a null step counts as 1. For example,
			// temperature 21.5 with step 0.5 goes up to 22.0.
			double d = v != null ? v.doubleValue() + dir * (step != null ? step.doubleValue() : 1) : min.doubleValue();
			// Clamps to [min, max], so a value outside the range comes back inside it.
			d = Math.max(min.doubleValue(), Math.min(max.doubleValue(), d));
			// The result is an Integer only when the input was an Integer or null and the result
			// is whole. Integer 50 up gives 51, Integer 20 plus 0.5 gives Double 20.5, and Double
			// 21.5 up gives Double 22.0.
			boolean whole = (v == null || v instanceof Integer) && d == Math.rint(d);
			return whole ? (Number) Integer.valueOf((int) d) : (Number) Double.valueOf(d);
		}

		private static boolean isStepped(int type) {
			return type == DIMMER || type == POSITION || type == TEMPERATURE || type == VALUE;
		}

		private static String[] labels(int type) {
			for (int i = 0; i < TWO_STATE.length; i++)
				if (TWO_STATE[i] == type)
					return LABELS[i];
			// Not a two-state type, including unknown ids.
			return null;
		}

		private static String format(double d) {
			// Whole values below 1e15 print without ".0". Other values go through BigDecimal, so
			// 21.50 prints "21.5" and 1e20 prints as plain digits, not "1.0E20".
			return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d)
					: BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
		}
	}
}
