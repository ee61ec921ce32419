package com.welrator.modbus.def;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A section of the values a Modbus device exports (ModbusIO), in file order.
 */
public class Exports extends DefNode {
	private static final long serialVersionUID = 1L;

	protected List<ModbusIO> ios = new ArrayList<ModbusIO>();

	/**
	 * The ModbusIO entries in file order. The parser adds only io elements read while this exports
	 * is open.
	 */
	public Iterator iterator() {
		return ios.iterator();
	}
}
