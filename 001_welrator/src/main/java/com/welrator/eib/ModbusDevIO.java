package com.welrator.eib;

import com.welrator.modbus.def.ModbusIO;

/**
 * An exported value of a Modbus device (ModbusDev): its definition and its variable.
 */
public class ModbusDevIO extends EibObj {
	private static final long serialVersionUID = 1L;

	protected ModbusIO defIO;
	protected Variable variable;

	public ModbusDevIO(ModbusIO defIO, Variable variable) {
		super(defIO.getName(), defIO.getDesc());
		this.defIO = defIO;
		this.variable = variable;
	}

	public ModbusIO getDefIO() {
		return defIO;
	}

	public Variable getVariable() {
		return variable;
	}
}
