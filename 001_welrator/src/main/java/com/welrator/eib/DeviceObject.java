package com.welrator.eib;

import com.welrator.eibbus.data.EibType;
import com.welrator.eibbus.data.EibTypeDef;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A communication object of a device, numbered within it, typed by an EIB datapoint type and
 * linked to the sub groups (group addresses) it uses, with its read and write flags. Its single
 * IODef, id "", is producer and consumer: a value delivered to it is written on to the consumers
 * linked to it.
 */
public class DeviceObject extends EibVirtualDevice implements EibVirtualProducer, EibVirtualConsumer {
	private static final long serialVersionUID = 1L;

	protected int number;
	protected EibTypeDef type;
	protected boolean write;
	protected boolean read;
	protected Device device;
	protected List<DeviceObject2SubGroup> subGroupLinks = new ArrayList<DeviceObject2SubGroup>();

	/**
	 * @param type EIB type of the value, null when not known
	 */
	public DeviceObject(String name, int number, EibTypeDef type, boolean write, boolean read) {
		super(name, null);
		this.number = number;
		this.type = type;
		this.write = write;
		this.read = read;
	}

	protected void populateIoDefs(IODefs defs) {
		defs.addIODef(new IODef("", getName(), getName(), getDescr(), IODef.PRODUCER | IODef.CONSUMER | IODef.POLLING, getVarDef(), new SubGroup.WriteOn()));
	}

	public VarDef getVarDef() {
		return SubGroup.varDefOf(type);
	}

	public VarDef getOutDef() {
		return getVarDef();
	}

	public VarDef getInDef() {
		return getVarDef();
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

	public EibTypeDef getEibTypeDef() {
		return type;
	}

	/**
	 * Sets the EIB type (resolved to its known definition, null when unknown); the IODef is built
	 * again with the new type.
	 */
	public void setEibType(EibType type) {
		this.type = type != null ? EibTypeDef.Helper.get(type.getRawType()) : null;
		ioDefs = null;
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
		if (sg.getDeviceObjectLinks().containsKey(getId())) {
			throw new EibDuplicateLinkException(getDisplayName() + " is already linked to " + sg.getDisplayName());
		}
		sg.getDeviceObjectLinks().put(getId(), link);
		subGroupLinks.add(link);
	}

	/**
	 * The links of this object to sub groups; a link the sub group no longer holds is dropped.
	 */
	public Iterator<DeviceObject2SubGroup> subGroupLinks() {
		subGroupLinks.removeIf(l -> l.getSubGroup().getDeviceObjectLinks().get(getId()) != l);
		return new ArrayList<DeviceObject2SubGroup>(subGroupLinks).iterator();
	}
}
