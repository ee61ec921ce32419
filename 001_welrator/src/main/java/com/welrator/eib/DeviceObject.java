package com.welrator.eib;

import com.welrator.eibbus.data.EibTypeDef;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A communication object of a device, numbered within it, typed by an EIB datapoint type and
 * linked to the sub groups (group addresses) it uses, with its read and write flags.
 */
public class DeviceObject extends EibTypedDevice {
	private static final long serialVersionUID = 1L;

	protected int number;
	protected boolean write;
	protected boolean read;
	protected Device device;
	protected List<DeviceObject2SubGroup> subGroupLinks = new ArrayList<DeviceObject2SubGroup>();

	/**
	 * @param type EIB type of the value, null when not known
	 */
	public DeviceObject(String name, int number, EibTypeDef type, boolean write, boolean read) {
		super(name, null, type);
		this.number = number;
		this.write = write;
		this.read = read;
	}

	public Device getDevice() {
		return device;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public boolean getRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean getWrite() {
		return write;
	}

	public void setWrite(boolean write) {
		this.write = write;
	}

	/**
	 * Links this object to a sub group; the sub group keeps the link under the id of this object.
	 * @throws EibDuplicateLinkException when this object is already linked to that sub group
	 */
	public void addSubGroupLink(DeviceObject2SubGroup link) throws EibDuplicateLinkException {
		SubGroup sg = link.getSubGroup();
		// The sub group's map is keyed by this object's id, so the id must be set before linking.
		if (sg.getDeviceObjectLinks().containsKey(getId())) {
			throw new EibDuplicateLinkException(getDisplayName() + " is already linked to " + sg.getDisplayName());
		}
		// The sub group's map is written before the local list; the map decides which links are
		// live.
		sg.getDeviceObjectLinks().put(getId(), link);
		subGroupLinks.add(link);
	}

	/**
	 * The links of this object to sub groups; a link the sub group no longer holds is dropped.
	 */
	public Iterator<DeviceObject2SubGroup> subGroupLinks() {
		// Drops links the sub group no longer holds, or holds a different link for under this id.
		subGroupLinks.removeIf(l -> l.getSubGroup().getDeviceObjectLinks().get(getId()) != l);
		// A copy, so the caller's iteration is unaffected by later changes to the list.
		return new ArrayList<DeviceObject2SubGroup>(subGroupLinks).iterator();
	}
}
