package com.welrator.eib;

/**
 * A device or protocol of the project (serial, IR, MQTT, Modbus) owning a hidden namespace of
 * the same name, with one variable per IO.
 */
public abstract class NamespaceOwner extends EibObj {
	private static final long serialVersionUID = 1L;

	protected Namespace namespace;

	protected NamespaceOwner(String name, String descr) {
		super(name, descr);
		namespace = new Namespace(name, descr, true);
	}

	public Namespace getNamespace() {
		return namespace;
	}

	/**
	 * The namespace keeps the owner's name.
	 */
	public void setName(String name) {
		// Kept in step, because lookups find the owner by name and the namespace strips its own
		// name from "namespace.variable".
		super.setName(name);
		namespace.setName(name);
	}
}
