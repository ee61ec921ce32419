package com.welrator.vantage;

import java.io.Serializable;

/**
 * An object of a Vantage design: its Vantage id (VID), its name, and the area or category it is
 * in (null at the top of the design). Saved with the project (XStream), so fields stay plain; the
 * IODefs are runtime state, built by the vantage device.
 */
public abstract class VanObj implements Serializable {
	private static final long serialVersionUID = 1L;

	protected int vid;
	protected String name;
	protected VanObj parent;
	protected VanDef vantage;
	/**
	 * Transient, so it is not saved with the project; the vantage device builds it again.
	 */
	protected transient VanIODef[] ioDefs;

	protected VanObj(int vid, String name) {
		this.vid = vid;
		this.name = name;
	}

	public int getVid() {
		return vid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The IODefs of this object on its vantage device (null for areas and categories).
	 */
	public VanIODef[] getIODefs() {
		// Called for its side effect: it makes the vantage build its IODefs, which fills ioDefs.
		vantage.getIODefs();
		return ioDefs;
	}

	/**
	 * Builds the IODefs of this object; called by the vantage device when it builds its own.
	 */
	protected VanIODef[] createIODefs() {
		return null;
	}

	/**
	 * IODef of this object: its id is the VID and the short name, so it stays the same when the
	 * design is imported again.
	 */
	protected VanIODef ioDef(String shortName, int flags, com.welrator.eib.VarDef varDef) {
		// For example, VID 5 and "level" give the id "5.level" and the name "<name> level".
		return new VanIODef(vid + "." + shortName, name + " " + shortName, shortName, flags, varDef);
	}
}
