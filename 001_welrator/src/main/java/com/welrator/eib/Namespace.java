package com.welrator.eib;

import com.welrator.calc.Expr;
import com.welrator.calc.ExprName;
import com.welrator.calc.NamespaceIface;
import com.welrator.calc.VariableSlot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A named set of variables with unique names. Hidden namespaces belong to devices (serial, IR,
 * MQTT...) and are not shown in the variables tree.
 */
public class Namespace extends EibObj implements NamespaceIface {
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
		// A copy, so variables may be added or removed while it is walked.
		return new ArrayList<Variable>(variables).iterator();
	}

	public Variable getVariable(String name) {
		for (Variable v : variables) {
			// Names are compared exactly, so case counts.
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
		// Without a project, the variables get it later through attach or the project's attachAll.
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

	/**
	 * Resolves a variable of this namespace for expressions, by its name or "namespace.name", to
	 * its current value.
	 */
	public Expr lookup(ExprName exprName) {
		String n = exprName.getName();
		// The prefix is stripped only when it is this namespace's own name. In namespace "heat",
		// both "heat.temp" and "temp" find temp.
		if (name != null && n.startsWith(name + ".")) {
			n = n.substring(name.length() + 1);
		}
		Variable var = getVariable(n);
		// The value is read here, when the name is resolved, not each time the expression is
		// evaluated.
		return var != null ? new VariableSlot(n, var.getType().getVarClass(), 0, var.getIODef("").getValue()) : null;
	}

	/**
	 * Gives the project to this hidden namespace, its variables and the other objects of the
	 * device owning it, and makes them known to the project.
	 */
	void attach(ProjectIface project, List<? extends EibObj> owned) {
		// A null project gives every object a null back-reference and registers nothing.
		setProject(project);
		// The owner's other objects come before the variables.
		List<EibObj> all = new ArrayList<EibObj>(owned);
		all.addAll(variables);
		for (EibObj o : all) {
			o.setProject(project);
			if (project != null) {
				project.register(o);
			}
		}
	}
}
