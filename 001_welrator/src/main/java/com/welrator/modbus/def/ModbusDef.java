package com.welrator.modbus.def;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A Modbus device definition (read by ModbusXmlParser): its configuration parameters and its
 * sections, in file order.
 */
public class ModbusDef implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String name;
	protected String desc;
	protected ConfigParams configParams;
	/**
	 * ConfigParams and Exports objects in file order, hence Object. Every config element adds a
	 * new ConfigParams here.
	 */
	protected List<Object> sections = new ArrayList<Object>();

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * Null when the file has no config element. With several, the last one read.
	 */
	public ConfigParams getConfigParams() {
		return configParams;
	}

	/**
	 * The sections: the ConfigParams and the Exports.
	 */
	public Iterator iterator() {
		return sections.iterator();
	}
}
