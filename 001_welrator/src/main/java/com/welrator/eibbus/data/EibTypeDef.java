package com.welrator.eibbus.data;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description of a known EIB/KNX datapoint type: a main type (e.g. 5, 8-bit unsigned) or one of
 * its sub types (e.g. 5.001 percentage), with the Java class and range of its values. The
 * definitions are shared: only the raw type is saved, and loading resolves it to the shared one.
 */
public class EibTypeDef extends EibType {
	private static final long serialVersionUID = 1L;

	protected transient String name;
	protected transient EibTypeDef superDef;
	/**
	 * These fields are transient, so a loaded object has none of them. readResolve swaps it for
	 * the table entry when the raw type is known.
	 */
	protected transient List<EibTypeDef> subDefs = new ArrayList<EibTypeDef>();
	protected transient Class nativeType;
	protected transient Number min;
	protected transient Number max;
	protected transient String[] enums;

	protected EibTypeDef(int rawType, String name, Class nativeType, Number min, Number max, String[] enums) {
		super(rawType);
		this.name = name;
		this.nativeType = nativeType;
		this.min = min;
		this.max = max;
		this.enums = enums;
	}

	public int getEibType() {
		// Integer division and remainder split the raw type, e.g. 14068 gives main type 14 and sub
		// type 68.
		return rawType / 1000;
	}

	public int getEibSubType() {
		return rawType % 1000;
	}

	public String getDisplayName() {
		int sub = getEibSubType();
		// A main type shows as "5.xxx 8 bit unsigned value" and a sub type as "5.001 Scaling (%)",
		// with the sub type padded to three digits.
		return getEibType() + "." + (sub == 0 ? "xxx" : String.format("%03d", sub)) + " " + name;
	}

	public EibTypeDef getSuperEibTypeDef() {
		return superDef;
	}

	public List<EibTypeDef> getSubEibTypeDefs() {
		// Read-only view. Sub types are added only by the private sub calls in the table's static
		// setup.
		return Collections.unmodifiableList(subDefs);
	}

	/**
	 * Java class of the values of this type.
	 */
	public Class getNativeJavaType() {
		return nativeType;
	}

	public Number getMin() {
		return min;
	}

	public Number getMax() {
		return max;
	}

	/**
	 * Names of the values 0..n-1 of an enumerated type, or null.
	 */
	public String[] getEnums() {
		return enums;
	}

	public String toString() {
		return getDisplayName();
	}

	/**
	 * Serialization hook. A known raw type always resolves to the one shared definition, with its
	 * transient fields filled. An unknown one keeps the loaded object.
	 */
	protected Object readResolve() {
		EibTypeDef def = Helper.get(rawType);
		return def != null ? def : this;
	}

	/**
	 * Adds a sub type, which takes the class of this main type and its range unless given.
	 */
	private EibTypeDef sub(int sub, String name, Number min, Number max) {
		// A null min or max inherits the main type's bound, and enums are always inherited. E.g.
		// 5.001 gets 0..100, while 5.010 keeps 0..255.
		EibTypeDef def = new EibTypeDef(rawType + sub, name, nativeType, min != null ? min : this.min, max != null ? max : this.max, enums);
		def.superDef = this;
		subDefs.add(def);
		// Registered under main*1000+sub, e.g. 5000+1 = 5001. A repeated raw type replaces the
		// earlier map entry.
		Helper.byRaw.put(def.rawType, def);
		// Returns the main type, not the new sub type, so calls chain as root(...).sub(1,
		// ...).sub(2, ...).
		return this;
	}

	private EibTypeDef sub(int sub, String name) {
		return sub(sub, name, null, null);
	}

	/**
	 * The table of known types.
	 */
	public static class Helper {
		private static final List<EibTypeDef> roots = new ArrayList<EibTypeDef>();
		/**
		 * Holds main and sub types by raw type. It is filled only during static setup and only
		 * read afterwards.
		 */
		private static final Map<Integer, EibTypeDef> byRaw = new HashMap<Integer, EibTypeDef>();

		private static EibTypeDef root(int main, String name, Class nativeType, Number min, Number max, String[] enums) {
			// A main type alone has sub type 0, e.g. main type 5 is stored as 5000.
			EibTypeDef def = new EibTypeDef(main * 1000, name, nativeType, min, max, enums);
			roots.add(def);
			byRaw.put(def.rawType, def);
			return def;
		}

		private static EibTypeDef root(int main, String name, Class nativeType, Number min, Number max) {
			return root(main, name, nativeType, min, max, null);
		}

		static {
			// The order here is the order in which getRootTypes lists main types and
			// getSubEibTypeDefs lists sub types.
			root(1, "Boolean (1 bit)", Boolean.class, null, null)
				.sub(1, "Switch").sub(2, "Boolean").sub(3, "Enable").sub(8, "Up/Down").sub(9, "Open/Close");
			root(2, "1 bit controlled (2 bit)", Integer.class, 0, 3,
				new String[] {"No control, 0", "No control, 1", "Control, 0", "Control, 1"})
				.sub(1, "Switch control").sub(2, "Boolean control");
			root(3, "3 bit controlled (4 bit)", Integer.class, 0, 15)
				.sub(7, "Dimming control").sub(8, "Blind control");
			root(5, "8 bit unsigned value", Integer.class, 0, 255)
				.sub(1, "Scaling (%)", 0, 100).sub(3, "Angle (deg)", 0, 360).sub(10, "Counter pulses");
			root(6, "8 bit signed value", Integer.class, -128, 127)
				.sub(1, "Percent (%)").sub(10, "Counter pulses");
			root(7, "2 byte unsigned value", Integer.class, 0, 65535)
				.sub(1, "Pulses").sub(5, "Time (s)").sub(12, "Current (mA)");
			root(8, "2 byte signed value", Integer.class, -32768, 32767)
				.sub(1, "Pulses difference").sub(5, "Time lag (s)");
			// A sub type given only a min keeps the main type's max, so 9.001 spans
			// -273.0..670760.96.
			root(9, "2 byte float value", Double.class, -671088.64, 670760.96)
				.sub(1, "Temperature (C)", -273.0, null).sub(4, "Illuminance (lux)", 0.0, null).sub(7, "Humidity (%)", 0.0, null);
			root(10, "Time of day (3 byte)", Calendar.class, null, null)
				.sub(1, "Time of day");
			root(11, "Date (3 byte)", Calendar.class, null, null)
				.sub(1, "Date");
			root(12, "4 byte unsigned value", Long.class, 0L, 4294967295L)
				.sub(1, "Counter pulses");
			root(13, "4 byte signed value", Integer.class, Integer.MIN_VALUE, Integer.MAX_VALUE)
				.sub(1, "Counter pulses").sub(10, "Active energy (Wh)");
			root(14, "4 byte float value", Double.class, null, null)
				.sub(19, "Electric current (A)").sub(56, "Power (W)").sub(68, "Temperature (C)");
			root(16, "Character string (14 byte)", String.class, null, null)
				.sub(1, "ISO 8859-1 string");
		}

		/**
		 * The main types, in DPT order; each lists its sub types.
		 */
		public static List<EibTypeDef> getRootTypes() {
			return Collections.unmodifiableList(roots);
		}

		/**
		 * The definition of a raw type, or null when it is not known.
		 */
		public static EibTypeDef get(int rawType) {
			return byRaw.get(rawType);
		}
	}
}
