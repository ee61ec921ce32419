package com.welrator.eib;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * One load of a macro: the value a load def is set to, after a delay (seconds) from the start of
 * the macro, when enabled. It refers to its LoadDef by id and finds it through the project,
 * which the macro holding it sets; a copy received through RMI has no project and no LoadDef.
 */
public class Load implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Logger log = Logger.getLogger(Load.class);

	protected ObjId loadDefId;
	protected Number value;
	protected double delay;
	protected boolean enabled;
	/**
	 * Transient, so a loaded or received load has no project until its macro sets one.
	 */
	protected transient ProjectIface project;

	public Load(ObjId loadDefId) {
		this.loadDefId = loadDefId;
	}

	public ObjId getLoadDefId() {
		return loadDefId;
	}

	/**
	 * The load def from the project, null without a project or when it is gone.
	 */
	public LoadDefIface getLoadDef() {
		EibObj o = project != null ? project.get(loadDefId) : null;
		// Any other kind of object under that id counts as no load def.
		return o instanceof LoadDef ? (LoadDef) o : null;
	}

	public void setProject(ProjectIface project) {
		this.project = project;
	}

	/**
	 * Sets the load def's consumer to the value now (without the delay); nothing without a
	 * value or a load def.
	 */
	public void send() {
		// The cast holds because getLoadDef() returns only LoadDef instances or null.
		LoadDef def = (LoadDef) getLoadDef();
		if (def == null) {
			log.warn("Load " + loadDefId + ": no load def to send " + value + " to");
			return;
		}
		// A null value sends nothing and, unlike a missing load def, logs nothing.
		if (value != null)
			def.send(value);
	}

	/**
	 * Takes value, delay and enabled of another load.
	 */
	public void set(Load load) {
		// The load def id and the project stay; only the settings are copied.
		value = load.value;
		delay = load.delay;
		enabled = load.enabled;
	}

	public Number getValue() {
		return value;
	}

	public void setValue(Number value) {
		this.value = value;
	}

	public double getDelay() {
		return delay;
	}

	public void setDelay(double delay) {
		this.delay = delay;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String toString() {
		return "Load[" + loadDefId + " value=" + value + " delay=" + delay + (enabled ? "" : " disabled") + "]";
	}
}
