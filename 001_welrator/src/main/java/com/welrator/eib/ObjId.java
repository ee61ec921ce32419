package com.welrator.eib;

import java.io.Serializable;

/**
 * Id of an object of the EIB model, unique within its project. Page files (.tp) store it with
 * XStream, so it keeps a single plain int field.
 */
public class ObjId implements Serializable, Comparable<ObjId> {
	private static final long serialVersionUID = 1L;

	protected int value;

	public ObjId(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public int compareTo(ObjId o) {
		// Integer.compare cannot overflow as a subtraction of two ints could.
		return Integer.compare(value, o.value);
	}

	public boolean equals(Object o) {
		return o instanceof ObjId && ((ObjId) o).value == value;
	}

	public int hashCode() {
		// Equal ids give equal hashes, so ObjId works as a HashMap key.
		return value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
