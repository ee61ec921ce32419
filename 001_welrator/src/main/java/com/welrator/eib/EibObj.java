package com.welrator.eib;

import java.io.Serializable;

/**
 * Base of the objects of the EIB model: an id given by the project, a name, a description and
 * the project back-reference. The model is saved with XStream, so fields stay plain; the project
 * reference is runtime state and is set again by the project after loading.
 */
public abstract class EibObj implements Serializable {
	private static final long serialVersionUID = 1L;

	protected ObjId id;
	protected String name;
	protected String descr;
	/**
	 * Transient, so it is not saved and stays null after loading until setProject is called.
	 */
	protected transient ProjectIface project;

	protected EibObj(String name, String descr) {
		this.name = name;
		this.descr = descr;
	}

	public ObjId getId() {
		return id;
	}

	public void setId(ObjId id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescr() {
		return descr;
	}

	public void setDescr(String descr) {
		this.descr = descr;
	}

	/**
	 * Name shown in trees and on canvas elements.
	 */
	public String getDisplayName() {
		return name;
	}

	/**
	 * The project this object belongs to, null if none (or if its router is not a Project).
	 */
	public Project getProject() {
		// Null also when the router is some other ProjectIface; use getProjectIface for routing.
		return project instanceof Project ? (Project) project : null;
	}

	/**
	 * The router of the value flow, a Project or any other ProjectIface.
	 */
	public ProjectIface getProjectIface() {
		return project;
	}

	public void setProject(ProjectIface project) {
		this.project = project;
	}

	public String toString() {
		return getDisplayName();
	}
}
