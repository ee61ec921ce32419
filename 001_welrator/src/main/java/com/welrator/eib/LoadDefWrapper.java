package com.welrator.eib;

import java.io.Serializable;

/**
 * A copy of what panels need of a LoadDef (id, name, type, range, step), sent to remote panels
 * instead of the LoadDef with its consumer and schedules.
 */
public class LoadDefWrapper implements LoadDefIface, Serializable {
	private static final long serialVersionUID = 1L;

	protected ObjId id;
	protected String name;
	protected int type;
	protected Number min;
	protected Number max;
	protected Number step;

	/**
	 * Reads the LoadDef's fields once. A wrapper made earlier keeps the old id, name, type and
	 * range when the LoadDef changes.
	 */
	public LoadDefWrapper(LoadDef loadDef) {
		id = loadDef.getId();
		name = loadDef.getName();
		type = loadDef.getType();
		min = loadDef.getMin();
		max = loadDef.getMax();
		step = loadDef.getStep();
	}

	public ObjId getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public Number getMin() {
		return min;
	}

	public Number getMax() {
		return max;
	}

	public Number getStep() {
		return step;
	}

	/**
	 * The name is what lists of loads show.
	 */
	public String toString() {
		return name;
	}
}
