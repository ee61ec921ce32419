package com.welrator.eib;

import com.welrator.eibbus.EibAddr;
import com.welrator.eibbus.data.EibType;
import com.welrator.eibbus.data.EibTypeDef;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * A group address (sub group of a mid group, or of a main group in 2-level mode), typed by an
 * EIB datapoint type. Its single IODef, id "", carries the group value: a value delivered to it
 * (from a linked producer) is written on to the consumers linked to the group. The project sends the values delivered to a sub group to the bus and
 * writes the telegrams of the bus on its IODef. It also keeps the links of the communication
 * objects that use the group, by device object id.
 */
public class SubGroup extends EibTypedDevice {
	private static final long serialVersionUID = 1L;

	protected int addr;
	protected MidGroup midGroup;
	protected MainGroup mainGroup;
	protected HashMap<ObjId, DeviceObject2SubGroup> deviceObjectLinks = new HashMap<ObjId, DeviceObject2SubGroup>();
	protected int rtLogLevel;
	protected String rtLogFormatter;

	public SubGroup(String name, String descr, int addr) {
		this(name, descr, addr, null);
	}

	/**
	 * @param addr address in the mid group (0-255), or in the main group in 2-level mode (0-2047)
	 */
	public SubGroup(String name, String descr, int addr, EibTypeDef type) {
		super(name, descr, type);
		this.addr = addr;
	}

	public String getDisplayName() {
		return EibAddr.toShortString(getGroupAddress()) + " " + getName();
	}

	public MidGroup getMidGroup() {
		return midGroup;
	}

	/**
	 * The main group that holds this group, directly or through its mid group.
	 */
	public MainGroup getMainGroup() {
		// A mid group's main group comes before a directly set one.
		return midGroup != null ? midGroup.getMainGroup() : mainGroup;
	}

	/**
	 * The 16 bit group address: main/mid/sub (5/3/8 bits), or main/sub (5/11 bits) when the group
	 * is held by its main group directly.
	 */
	public int getGroupAddress() {
		MainGroup main = getMainGroup();
		// Main 1, mid 2, sub 3 give 2048 + 512 + 3 = 2563. Main 1 with sub 515 in 2-level mode
		// gives the same 2563.
		int high = main != null ? (main.getAddr() & 0x1f) << 11 : 0;
		if (midGroup != null) {
			return high | (midGroup.getAddr() & 0x7) << 8 | (addr & 0xff);
		}
		// The masks keep parts in their fields. Sub 300 in a mid group counts as 300 & 0xff = 44.
		return high | (addr & 0x7ff);
	}

	public EibAddr getEibAddr() {
		return new EibAddr(getGroupAddress(), true);
	}

	public int getAddr() {
		return addr;
	}

	public void setAddr(int addr) {
		this.addr = addr;
	}

	/**
	 * The address below the main group (mid and sub, 11 bits), as shown in 2-level mode.
	 */
	public int getAddrGA2() {
		// For 1/2/3 this is 515.
		return getGroupAddress() & 0x7ff;
	}

	/**
	 * Sets the address below the main group; a group held by a mid group keeps its mid part.
	 */
	public void setAddrGA2(int addr) {
		// Given 515 in a mid group, 3 is kept; the 2 still comes from the mid group.
		this.addr = midGroup != null ? addr & 0xff : addr;
	}

	public EibType getEibType() {
		return type;
	}

	/**
	 * The links of the communication objects that use this group, by device object id.
	 */
	public HashMap<ObjId, DeviceObject2SubGroup> getDeviceObjectLinks() {
		// The live map: changes made through it change the group.
		return deviceObjectLinks;
	}

	/**
	 * The VDevices (UI and logic devices) linked to this group, null outside a project.
	 */
	public Collection<VDevice> getLinkedVDevicesCollection() {
		ProjectIface project = getProjectIface();
		if (project == null) {
			return null;
		}
		// Ordered and without repeats, so a device linked both ways is listed once.
		Collection<VDevice> result = new LinkedHashSet<VDevice>();
		// Links that name this group first give their destination; those that name it third give
		// their source.
		for (Iterator<VLink> it = project.getVLinks(getId(), null, null, null); it.hasNext();) {
			addVDevice(result, it.next().getDst());
		}
		for (Iterator<VLink> it = project.getVLinks(null, null, getId(), null); it.hasNext();) {
			addVDevice(result, it.next().getSrc());
		}
		return result;
	}

	private static void addVDevice(Collection<VDevice> result, EibVirtualDevice device) {
		// Other virtual devices are left out.
		if (device instanceof VDevice) {
			result.add((VDevice) device);
		}
	}

	public int getRtLogLevel() {
		return rtLogLevel;
	}

	public void setRtLogLevel(int rtLogLevel) {
		this.rtLogLevel = rtLogLevel;
	}

	public String getRtLogFormatter() {
		return rtLogFormatter;
	}

	public void setRtLogFormatter(String rtLogFormatter) {
		this.rtLogFormatter = rtLogFormatter;
	}
}
