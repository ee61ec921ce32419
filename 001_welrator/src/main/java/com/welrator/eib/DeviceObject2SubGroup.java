package com.welrator.eib;

import java.io.Serializable;

/**
 * The link of a communication object to a sub group (group address): the object sends its
 * value on the sub group and/or listens to it.
 */
public class DeviceObject2SubGroup implements Serializable {
	private static final long serialVersionUID = 1L;

	protected DeviceObject deviceObject;
	protected SubGroup subGroup;
	protected boolean send;
	protected boolean listen;

	/**
	 * Building a link does not register it; addSubGroupLink does.
	 */
	public DeviceObject2SubGroup(DeviceObject deviceObject, SubGroup subGroup, boolean send, boolean listen) {
		this.deviceObject = deviceObject;
		this.subGroup = subGroup;
		this.send = send;
		this.listen = listen;
	}

	public DeviceObject getDeviceObject() {
		return deviceObject;
	}

	public SubGroup getSubGroup() {
		return subGroup;
	}
}
