package com.welrator.eib;

/**
 * An IO of a device or protocol (NamespaceOwner) that stands for the variable of the same name
 * in the owner's namespace.
 */
public abstract class VariableOwner extends EibObj {
	private static final long serialVersionUID = 1L;

	protected Variable variable;

	protected VariableOwner(String name, String descr) {
		super(name, descr);
	}

	public Variable getVariable() {
		return variable;
	}

	/**
	 * Renames the variable with the IO.
	 */
	public void setName(String name) {
		// Keeps the variable's name equal to the IO's; the variable may still be null.
		super.setName(name);
		if (variable != null) {
			variable.setName(name);
		}
	}
}
