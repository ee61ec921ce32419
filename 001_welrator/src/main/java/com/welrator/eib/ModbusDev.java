package com.welrator.eib;

import com.welrator.modbus.def.Exports;
import com.welrator.modbus.def.ModbusDef;
import com.welrator.modbus.def.ModbusIO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A Modbus device of the project, made from its definition (ModbusDef): one ModbusDevIO per
 * exported value, each with a variable of the same name in the device's hidden namespace.
 */
public class ModbusDev extends NamespaceOwner {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(ModbusDev.class);

	protected ModbusDef modbusDef;
	protected List<ModbusDevIO> ios = new ArrayList<ModbusDevIO>();

	public ModbusDev(String name, ModbusDef def) {
		super(name, def.getDesc());
		modbusDef = def;
		// Only Exports sections make IOs. Every other section of the definition is skipped.
		for (Iterator s = def.iterator(); s.hasNext();) {
			Object section = s.next();
			if (!(section instanceof Exports)) {
				continue;
			}
			for (Iterator i = ((Exports) section).iterator(); i.hasNext();) {
				ModbusIO io = (ModbusIO) i.next();
				Variable var = new Variable(io.getName(), io.getDesc());
				// A type name other than bool, int, float or string becomes ANY.
				var.setType(varDef(io.getType()));
				try {
					namespace.addVariable(var);
				} catch (EibDuplicateNameException e) {
					// A name used twice in the definition drops the later value and keeps the
					// device. The first one wins.
					log.warn("Modbus device " + name + ": " + e.getMessage() + ", value skipped");
					continue;
				}
				// The IO is added only once its variable is in the namespace, so every IO has a
				// variable.
				ios.add(new ModbusDevIO(io, var));
			}
		}
	}

	private static VarDef varDef(String type) {
		if ("bool".equals(type)) {
			return VarDef.BOOL;
		}
		if ("int".equals(type)) {
			return VarDef.INT;
		}
		if ("float".equals(type)) {
			return VarDef.FLOAT;
		}
		return "string".equals(type) ? VarDef.STRING : VarDef.ANY;
	}

	public ModbusDef getModbusDef() {
		return modbusDef;
	}

	public Iterator<ModbusDevIO> ios() {
		// A copy, so callers cannot change the list.
		return new ArrayList<ModbusDevIO>(ios).iterator();
	}

	public ModbusDevIO getModbusDevIO(ModbusIO io) {
		for (ModbusDevIO d : ios) {
			// Matched by identity with the definition's IO object, not by name.
			if (d.getDefIO() == io) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Gives the project to the namespace, the IOs and their variables, and makes them known to it.
	 */
	public void setProject(ProjectIface project) {
		// After the owner gets the project, attach gives it to the namespace, the IOs and their
		// variables.
		super.setProject(project);
		namespace.attach(project, ios);
	}
}
