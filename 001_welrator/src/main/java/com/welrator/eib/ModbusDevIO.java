package com.welrator.eib;

import com.welrator.modbus.def.ModbusIO;

/**
 * An exported value of a Modbus device (ModbusDev): its definition and its variable.
 */
public class ModbusDevIO extends VariableOwner {
	private static final long serialVersionUID = 1L;

	protected ModbusIO defIO;

	public ModbusDevIO(ModbusIO defIO, Variable variable) {
		super(defIO.getName(), defIO.getDesc());
		this.defIO = defIO;
		// The variable the ModbusDev put in its namespace, with the same name as the IO.
		this.variable = variable;
	}

	public ModbusIO getDefIO() {
		return defIO;
	}
}
