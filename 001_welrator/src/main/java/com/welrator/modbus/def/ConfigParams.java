package com.welrator.modbus.def;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The configuration section of a Modbus device definition: its parameters, in file order.
 */
public class ConfigParams implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String desc;
	protected List<Param> params = new ArrayList<Param>();

	/**
	 * First param whose name matches exactly, or null. With duplicate names the earlier param
	 * wins.
	 */
	public String getDesc() {
		return desc;
	}

	public Iterator iterator() {
		return params.iterator();
	}

	public Param getParam(String name) {
		for (Param p : params) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}
}
