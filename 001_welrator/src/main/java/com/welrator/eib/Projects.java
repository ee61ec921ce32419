package com.welrator.eib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The projects of an ETS project database (SybaseImport.loadProjects): each an empty project
 * with the name it has there, to be filled by SybaseImport.loadProject.
 */
public class Projects {
	/**
	 * Kept in the order added; getProjects iterates this live list, so the iterator's remove()
	 * removes from it.
	 */
	protected List<Project> projects = new ArrayList<Project>();

	public void addProject(Project project) {
		projects.add(project);
	}

	public Iterator<Project> getProjects() {
		return projects.iterator();
	}
}
