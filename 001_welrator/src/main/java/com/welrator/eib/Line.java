/*
 * Keeps the devices of a line, each with a distinct address, and sets each device's back reference
 * to the line.
 */
package com.welrator.eib;

import java.util.Iterator;

/**
 * A line of an area: holds devices with unique addresses.
 */
public class Line extends EibAddrObj {
	private static final long serialVersionUID = 1L;

	protected Area area;
	protected ChildList<Device> devices = new ChildList<Device>(this);

	public Line(String name, String descr, int addr) {
		super(name, descr, addr);
	}

	public Area getArea() {
		return area;
	}

	public Iterator<Device> getDevices() {
		return devices.iterator();
	}

	public void addDevice(Device device) throws EibDuplicateAddressException {
		// Throws before the back reference is set, so a device whose address is taken keeps its
		// previous line.
		devices.add(device, EibAddrObj::getAddr, "Device");
		device.line = this;
	}

	public void removeDevice(Device device) {
		if (devices.remove(device)) {
			device.line = null;
		}
	}
}
