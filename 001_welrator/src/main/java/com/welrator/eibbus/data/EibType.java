package com.welrator.eibbus.data;

import java.io.Serializable;

/**
 * EIB/KNX datapoint type of a value, as stored in the model: the raw type is
 * main type * 1000 + sub type (sub type 0 for a main type alone, e.g. 5001 for DPT 5.001),
 * negative when undefined. EibTypeDef describes each known raw type.
 */
public class EibType implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The raw type is main * 1000 + sub, e.g. 9001 is 9.001. It is the only field that
	 * serialization restores.
	 */
	protected int rawType;

	public EibType(int rawType) {
		this.rawType = rawType;
	}

	public int getRawType() {
		return rawType;
	}
}
