package com.welrator.eib;

import com.welrator.eibbus.data.EibType;
import com.welrator.eibbus.data.EibTypeDef;

/**
 * A value typed by an EIB datapoint type (SubGroup, DeviceObject). Its single IODef, id "", is
 * producer and consumer: a value delivered to it is written on to the consumers linked to it.
 */
public abstract class EibTypedDevice extends EibVirtualDevice implements EibVirtualProducer, EibVirtualConsumer {
	private static final long serialVersionUID = 1L;

	protected EibTypeDef type;

	protected EibTypedDevice(String name, String descr, EibTypeDef type) {
		super(name, descr);
		this.type = type;
	}

	protected void populateIoDefs(IODefs defs) {
		// The id "" is the single IODef, both producer and consumer, built with the current
		// VarDef.
		defs.addIODef(new IODef("", getName(), getName(), getDescr(), IODef.PRODUCER | IODef.CONSUMER | IODef.POLLING, getVarDef(), new IOHandler() {
			private IODef def;

			public void attach(IODef def) {
				this.def = def;
			}

			public void receive(long hint, Object data) {
				// A received value is written on to this IODef's consumers. attach must run before
				// receive, or def is null.
				def.write(hint, data);
			}
		}));
	}

	public EibTypeDef getEibTypeDef() {
		return type;
	}

	/**
	 * Sets the EIB type (resolved to its known definition, null when unknown); the IODef is built
	 * again with the new type.
	 */
	public void setEibType(EibType type) {
		// A raw type with no known definition leaves the type null, which makes the VarDef ANY.
		this.type = type != null ? EibTypeDef.Helper.get(type.getRawType()) : null;
		// Cleared so the IODef is built again with the new VarDef.
		ioDefs = null;
	}

	/**
	 * Type of the value, from the EIB type; ANY when it is not known.
	 */
	public VarDef getVarDef() {
		return type != null ? new VarDef(7, type.getEibType(), type.getEibSubType()) : VarDef.ANY;
	}

	public VarDef getOutDef() {
		return getVarDef();
	}

	public VarDef getInDef() {
		return getVarDef();
	}
}
