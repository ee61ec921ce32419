package com.welrator.eib.ctrl;

import com.welrator.eib.VDevice;
import com.welrator.eib.VarDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The catalogue of the logic devices of the controller sheets, by group (the tabs of the
 * palette: Digital, Analog, Misc). Each description builds new devices, held by a VDevice.
 */
public class CtrlFactory {
	/**
	 * A LinkedHashMap, so groups come out in the order of their first device: Digital, Analog,
	 * Misc.
	 */
	private static final Map<String, List<DeviceDescr>> groups = new LinkedHashMap<String, List<DeviceDescr>>();

	static {
		// Shared by AND, OR and XOR; its fields are final. Its name must equal CtrlGate.INPUTS to
		// match the gate's IODef id. The default 2 boxes as Integer, the type VarIntHelper casts
		// to.
		DeviceParam inputs = new DeviceParam(CtrlGate.INPUTS, "Number of inputs", VarDef.INT, 2, false);
		// The kind given to CtrlGate is what its compute() tests: "AND" and "OR" by name, and any
		// other kind acts as XOR.
		add(new DeviceDescr("Digital", "AND", "And", "True when all inputs are true", () -> new CtrlGate("AND"), inputs));
		add(new DeviceDescr("Digital", "OR", "Or", "True when an input is true", () -> new CtrlGate("OR"), inputs));
		add(new DeviceDescr("Digital", "XOR", "Xor", "True when an odd number of inputs are true", () -> new CtrlGate("XOR"), inputs));
		add(new DeviceDescr("Digital", "NOT", "Not", "Inverts the input", CtrlNot::new));
		add(new DeviceDescr("Analog", "ADD", "Add", "Sum of the two inputs", CtrlAdd::new));
		// FLOAT defaults are written as 0.0 and 1.0 so they box as Double, the type
		// VarDoubleHelper casts to; 0 would box as Integer.
		add(new DeviceDescr("Analog", "COMPARE", "Compare", "True while the input is above the threshold", CtrlCompare::new,
			new DeviceParam(CtrlCompare.THRESHOLD, "Threshold", VarDef.FLOAT, 0.0, false)));
		add(new DeviceDescr("Analog", "SCALE", "Scale", "Input times factor plus offset", CtrlScale::new,
			new DeviceParam(CtrlScale.FACTOR, "Factor", VarDef.FLOAT, 1.0, false),
			new DeviceParam(CtrlScale.OFFSET, "Offset", VarDef.FLOAT, 0.0, false)));
		// The Delay default of 1000 ms equals the one CtrlDelay gives its helper.
		add(new DeviceDescr("Misc", "DELAY", "Delay", "Gives each input value after the delay (ms)", CtrlDelay::new,
			new DeviceParam(CtrlDelay.DELAY, "Delay (ms)", VarDef.INT, 1000, false)));
		add(new DeviceDescr("Misc", "TOGGLE", "Toggle", "Each true input inverts the output", CtrlToggle::new));
	}

	private static void add(DeviceDescr descr) {
		// A group's list is created with its first device.
		groups.computeIfAbsent(descr.getGroup(), g -> new ArrayList<DeviceDescr>()).add(descr);
	}

	public static Iterator<String> getDeviceGroupNames() {
		return groups.keySet().iterator();
	}

	public static Iterator<DeviceDescr> getDeviceDescriptions(String group) {
		List<DeviceDescr> list = groups.get(group);
		// An unknown group gives an empty iterator, not null.
		return list != null ? list.iterator() : new ArrayList<DeviceDescr>().iterator();
	}

	/**
	 * The description of a device, null when the group has no device of that name.
	 */
	public static DeviceDescr getDeviceDescription(String group, String name) {
		// An unknown group also gives null.
		for (Iterator<DeviceDescr> it = getDeviceDescriptions(group); it.hasNext();) {
			DeviceDescr d = it.next();
			if (d.getName().equals(name)) {
				return d;
			}
		}
		return null;
	}

	/**
	 * One kind of logic device: its group, name, texts, parameters and constructor.
	 */
	public static class DeviceDescr {
		private final String group;
		private final String name;
		private final String displayName;
		private final String desc;
		private final Supplier<CtrlComponent> factory;
		private final DeviceParam[] params;

		DeviceDescr(String group, String name, String displayName, String desc, Supplier<CtrlComponent> factory, DeviceParam... params) {
			this.group = group;
			this.name = name;
			this.displayName = displayName;
			this.desc = desc;
			this.factory = factory;
			this.params = params;
		}

		public String getGroup() {
			return group;
		}

		public String getName() {
			return name;
		}

		public String getDisplayName() {
			return displayName;
		}

		public String getDesc() {
			return desc;
		}

		public DeviceParam[] getParams() {
			// A copy of the array, so callers cannot change the description's list. The
			// DeviceParam objects themselves are the same ones.
			return params.clone();
		}

		/**
		 * A new device with the default values of its parameters.
		 */
		public VDevice newVDevice() {
			// Each call builds a new component through the supplier, so devices never share one.
			return new VDevice(factory.get());
		}

		/**
		 * A new device with the values of its parameters, by parameter name.
		 */
		public VDevice newVDevice(HashMap params) {
			return new VDevice(factory.get(), params);
		}
	}

	/**
	 * A parameter of a logic device: the id of its IODef, a type and a default value. A constant
	 * parameter keeps its default when the device is created.
	 */
	public static class DeviceParam {
		private final String name;
		private final String displayName;
		private final VarDef varDef;
		private final Object defaultValue;
		private final boolean constant;

		DeviceParam(String name, String displayName, VarDef varDef, Object defaultValue, boolean constant) {
			this.name = name;
			this.displayName = displayName;
			this.varDef = varDef;
			this.defaultValue = defaultValue;
			this.constant = constant;
		}

		public String getName() {
			return name;
		}

		public String getDisplayName() {
			return displayName;
		}

		public VarDef getVarDef() {
			return varDef;
		}

		public Object getDefaultValue() {
			return defaultValue;
		}

		public boolean isConstant() {
			return constant;
		}
	}
}
