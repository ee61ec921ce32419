package com.welrator.eib;

import com.welrator.eibbus.data.EibTypeDef;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Type of the values of a variable or an IODef: one of the general types ANY (free), BOOL, INT,
 * FLOAT, STRING, TIME, DATE, or EIB with a datapoint type (main type and optional sub type, see
 * EibTypeDef). Each type has a native Java class (none for ANY) to which values are converted.
 */
public class VarDef implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * These values index NAMES and CLASSES, so the three must stay in step.
	 */
	private static final int T_ANY = 0, T_BOOL = 1, T_INT = 2, T_FLOAT = 3, T_STRING = 4, T_TIME = 5, T_DATE = 6, T_EIB = 7;
	private static final String[] NAMES = {"ANY", "BOOL", "INT", "FLOAT", "STRING", "TIME", "DATE", "EIB"};
	/**
	 * There is no EIB entry: its class comes from the datapoint type, and getNativeJavaType
	 * handles EIB before indexing. TIME and DATE share Calendar and are told apart by isTime and
	 * isDate.
	 */
	private static final Class[] CLASSES = {null, Boolean.class, Integer.class, Double.class, String.class, Calendar.class, Calendar.class};

	public static final VarDef ANY = new VarDef(T_ANY, 0);
	public static final VarDef BOOL = new VarDef(T_BOOL, 0);
	public static final VarDef INT = new VarDef(T_INT, 0);
	public static final VarDef FLOAT = new VarDef(T_FLOAT, 0);
	public static final VarDef STRING = new VarDef(T_STRING, 0);
	public static final VarDef TIME = new VarDef(T_TIME, 0);
	public static final VarDef DATE = new VarDef(T_DATE, 0);
	public static final VarDef EIB = new VarDef(T_EIB, 0);

	protected int type;
	protected int eibType;
	protected int eibSubType;

	/**
	 * @param eibType EIB main type (0 for none), used with type 7 (EIB)
	 */
	public VarDef(int type, int eibType) {
		this(type, eibType, 0);
	}

	public VarDef(int type, int eibType, int eibSubType) {
		this.type = type;
		this.eibType = eibType;
		this.eibSubType = eibSubType;
	}

	/**
	 * General type: 0 ANY, 1 BOOL, 2 INT, 3 FLOAT, 4 STRING, 5 TIME, 6 DATE, 7 EIB.
	 */
	public int getType() {
		return type;
	}

	/**
	 * The datapoint type of an EIB type, or null.
	 */
	public EibTypeDef getEibTypeDef() {
		// Key is main * 1000 + sub, so main 9 with sub 1 gives 9001. This holds only while the sub
		// type stays below 1000.
		return type == T_EIB && eibType > 0 ? EibTypeDef.Helper.get(eibType * 1000 + eibSubType) : null;
	}

	/**
	 * Java class of the values, null for ANY and for EIB without a known datapoint type.
	 */
	public Class getNativeJavaType() {
		if (type == T_EIB) {
			EibTypeDef def = getEibTypeDef();
			return def != null ? def.getNativeJavaType() : null;
		}
		// An unknown type number gives null and so behaves like ANY.
		return type >= 0 && type < CLASSES.length ? CLASSES[type] : null;
	}

	/**
	 * Class of the values held by variables of this type (the native Java type).
	 */
	public Class getVarClass() {
		return getNativeJavaType();
	}

	public Number getMin() {
		EibTypeDef def = getEibTypeDef();
		return def != null ? def.getMin() : null;
	}

	public Number getMax() {
		EibTypeDef def = getEibTypeDef();
		return def != null ? def.getMax() : null;
	}

	/**
	 * Names of the values 0..n-1 of an enumerated type, or null.
	 */
	public String[] getEnums() {
		EibTypeDef def = getEibTypeDef();
		return def != null ? def.getEnums() : null;
	}

	public boolean isTime() {
		return type == T_TIME || (type == T_EIB && eibType == 10);
	}

	public boolean isDate() {
		return type == T_DATE || (type == T_EIB && eibType == 11);
	}

	public String getDisplayString() {
		EibTypeDef def = getEibTypeDef();
		if (def != null) {
			return "EIB " + def.getDisplayName();
		}
		return type >= 0 && type < NAMES.length ? NAMES[type] : "TYPE " + type;
	}

	/**
	 * Converts a value to the native Java type: numbers, booleans ("true", "on" or non-zero),
	 * numeric text, dates and times (as milliseconds) convert into each other, anything to text.
	 * Returns the value itself when the type has no native class, null when it cannot be converted.
	 */
	public Object convertToNativeJavaType(Object value) {
		Class c = getNativeJavaType();
		// Null, ANY, and values already of the class are returned as they are.
		if (value == null || c == null || c.isInstance(value)) {
			return value;
		}
		if (c == String.class) {
			// A Calendar becomes Date.toString text, in the default time zone.
			return value instanceof Calendar ? ((Calendar) value).getTime().toString() : value.toString();
		}
		if (c == Boolean.class) {
			if (value instanceof String) {
				String s = ((String) value).trim();
				// Other text goes through number parsing: "1" gives true, while "off" or "false"
				// are not numbers and give false.
				if ("true".equalsIgnoreCase(s) || "on".equalsIgnoreCase(s)) {
					return Boolean.TRUE;
				}
			}
			Number n = toNumber(value);
			return Boolean.valueOf(n != null && n.doubleValue() != 0);
		}
		Number n = toNumber(value);
		if (n == null) {
			return null;
		}
		if (c == Integer.class) {
			// Math.round rounds half up: 2.5 gives 3 and -2.5 gives -2.
			return Integer.valueOf((int) Math.round(n.doubleValue()));
		}
		if (c == Long.class) {
			return Long.valueOf(Math.round(n.doubleValue()));
		}
		if (c == Double.class) {
			return Double.valueOf(n.doubleValue());
		}
		if (c == Calendar.class) {
			// Numbers are taken as milliseconds since the epoch, shown in the default time zone.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(n.longValue());
			return cal;
		}
		return null;
	}

	/**
	 * Converts a value to this type (see convertToNativeJavaType) and brings numbers into the
	 * range of the type.
	 */
	public Object convert(Object value) {
		Object v = convertToNativeJavaType(value);
		Number min = getMin(), max = getMax();
		// Only numbers are clamped, and only when the datapoint type gives a min or max. The bound
		// is converted again so it has the native class.
		if (v instanceof Number) {
			double d = ((Number) v).doubleValue();
			if (min != null && d < min.doubleValue()) {
				return convertToNativeJavaType(min);
			}
			if (max != null && d > max.doubleValue()) {
				return convertToNativeJavaType(max);
			}
		}
		return v;
	}

	private static Number toNumber(Object value) {
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? 1 : 0;
		}
		if (value instanceof Calendar) {
			return ((Calendar) value).getTimeInMillis();
		}
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		try {
			// Text that is not a number, such as "abc", gives null, and convertToNativeJavaType
			// then returns null.
			return Double.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof VarDef)) {
			return false;
		}
		VarDef d = (VarDef) o;
		// Compares the same three fields that hashCode mixes, so equal defs hash equally.
		return d.type == type && d.eibType == eibType && d.eibSubType == eibSubType;
	}

	public int hashCode() {
		return (type * 31 + eibType) * 1000 + eibSubType;
	}

	public String toString() {
		return getDisplayString();
	}
}
