package com.welrator.modbus.def;

import com.welrator.calc.Calc;
import com.welrator.calc.CalcEnv;
import com.welrator.calc.CalcException;
import com.welrator.calc.CompEnv;
import com.welrator.calc.CompileException;
import com.welrator.calc.VariableSlot;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * A named part of a Modbus device definition (Param, Exports, ModbusIO) that may depend on the
 * values of the configuration parameters: its "depends" attribute is an expression over the
 * parameter names, e.g. <code>phases == 3</code>.
 */
abstract class DefNode implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(DefNode.class);

	protected ModbusDef def;
	protected String name;
	protected String desc;
	protected String depends;

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * True when there is no dependency or its expression is true for the current parameter
	 * values; a faulty expression counts as false.
	 */
	public boolean checkDependencies() {
		// A missing or blank depends attribute puts no condition on the node.
		if (depends == null || depends.trim().length() == 0) {
			return true;
		}
		CalcEnv env = new CalcEnv();
		// Names in the expression resolve to the typed values of the config params. A name with no
		// param, or a definition without a config section, gives no slot.
		env.addNamespace(n -> {
			Param p = def.getConfigParams() != null ? def.getConfigParams().getParam(n.getName()) : null;
			return p != null ? new VariableSlot(p.getName(), null, 0, p.getTypedValue()) : null;
		});
		try {
			// Only a result that converts to Boolean.TRUE counts. Any other value, including null,
			// is false.
			return Boolean.TRUE.equals(env.convertToBoolean(Calc.compile(new CompEnv(), depends).eval(env)));
		} catch (CompileException e) {
			log.warn(name + ": depends=\"" + depends + "\": " + e.describeError());
		} catch (CalcException e) {
			log.warn(name + ": depends=\"" + depends + "\": " + e.describeError());
		}
		// Compile and evaluation faults have been logged with the node name and the expression;
		// here they count as false.
		return false;
	}

	public String toString() {
		return name;
	}
}
