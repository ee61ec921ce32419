package com.welrator.eib;

import java.util.Iterator;

/**
 * A device of a line: holds its communication objects, each with a unique number.
 */
public class Device extends EibAddrObj {
	private static final long serialVersionUID = 1L;

	protected Line line;
	protected ChildList<DeviceObject> objects = new ChildList<DeviceObject>(this);

	public Device(String name, String descr, int addr) {
		super(name, descr, addr);
	}

	public Line getLine() {
		return line;
	}

	public Area getArea() {
		return line != null ? line.getArea() : null;
	}

	public Iterator<DeviceObject> objects() {
		return objects.iterator();
	}

	/**
	 * @throws EibDuplicateAddressException when the device has an object with that number
	 */
	public void addObject(DeviceObject object) throws EibDuplicateAddressException {
		// Objects are kept unique by number, not by address.
		objects.add(object, DeviceObject::getNumber, "Object");
		object.device = this;
	}

	public void removeObject(DeviceObject object) {
		if (objects.remove(object)) {
			// The parent is cleared only if the object was in this device.
			object.device = null;
		}
	}
}
