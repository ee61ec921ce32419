package com.welrator.eib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A named set of variables with unique names. Hidden namespaces belong to devices (serial, IR,
 * MQTT...) and are not shown in the variables tree.
 */
public class Namespace extends EibObj {
	private static final long serialVersionUID = 1L;

	protected boolean hidden;
	protected List<Variable> variables = new ArrayList<Variable>();

	public Namespace(String name, String descr) {
		this(name, descr, false);
	}

	public Namespace(String name, String descr, boolean hidden) {
		super(name, descr);
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return hidden;
	}

	public Iterator<Variable> variables() {
		return new ArrayList<Variable>(variables).iterator();
	}

	public Variable getVariable(String name) {
		for (Variable v : variables) {
			if (v.getName().equals(name)) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Adds a variable; when this namespace belongs to a project, the variable joins it too.
	 */
	public void addVariable(Variable var) throws EibDuplicateNameException {
		if (getVariable(var.getName()) != null) {
			throw new EibDuplicateNameException("Variable " + var.getName() + " already exists in " + getName());
		}
		variables.add(var);
		var.setNamespace(this);
		if (project != null) {
			var.setProject(project);
			project.register(var);
		}
	}

	public void removeVariable(Variable var) {
		if (variables.remove(var)) {
			var.setNamespace(null);
			if (project != null) {
				project.unregister(var);
			}
		}
	}
}
