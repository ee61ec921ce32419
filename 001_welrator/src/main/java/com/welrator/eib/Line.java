package com.welrator.eib;

import java.util.Iterator;

/**
 * A line of an area: holds devices with unique addresses.
 */
public class Line extends EibObj {
	private static final long serialVersionUID = 1L;

	protected int addr;
	protected Area area;
	protected ChildList<Device> devices = new ChildList<Device>(this);

	public Line(String name, String descr, int addr) {
		super(name, descr);
		this.addr = addr;
	}

	public int getAddr() {
		return addr;
	}

	public void setAddr(int addr) {
		this.addr = addr;
	}

	public Area getArea() {
		return area;
	}

	public Iterator<Device> getDevices() {
		return devices.iterator();
	}

	public void addDevice(Device device) throws EibDuplicateAddressException {
		devices.add(device, Device::getAddr, "Device");
		device.line = this;
	}

	public void removeDevice(Device device) {
		if (devices.remove(device)) {
			device.line = null;
		}
	}
}
