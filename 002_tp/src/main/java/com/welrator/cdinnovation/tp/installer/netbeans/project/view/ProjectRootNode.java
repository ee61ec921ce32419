/*
 * Top node of a project's logical view, showing the project name and an icon that differs for the
 * main project. Its lookup offers the project first, followed by the lookups of the one or two
 * folder nodes that LogicalView passes in. Through that lookup, callers can reach both the project
 * and whatever the folder nodes carry. Deleting, copying and cutting the node are refused.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.project.view;

import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;

import java.awt.Image;

import org.netbeans.api.project.ProjectUtils;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.util.Lookup;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * project root node
 */
public final class ProjectRootNode extends AbstractNode {

	/** project associated */
	protected TPProject project;

	/**
	 * Constructor with one child lookup
     */
	public ProjectRootNode(Children children, TPProject project, Lookup look1) {
		// The project singleton is placed ahead of the child lookup, so it precedes anything that
		// lookup returns.
		super(children, new ProxyLookup(new Lookup[] {Lookups.singleton(project), look1}));
		this.project = project;
	}

	/**
	 * Constructor with two child lookups
	 */
	public ProjectRootNode(Children children, TPProject project, Lookup look1, Lookup look2) {
		// Used for a main project, where look1 and look2 are the design and pages folder lookups
		// in that order.
		super(children, new ProxyLookup(new Lookup[] {Lookups.singleton(project), look1, look2}));
		this.project = project;
	}

	/**
	 * Get the project associated
	 */
	public TPProject getProject() {
		return project;
	}

	@Override
	public String getDisplayName() {
		// The name comes from ProjectUtils' information for the project, not from either folder.
		return ProjectUtils.getInformation(project).getName();
	}

	public Image getIcon(int type) {
		// The main project uses project.gif; any other open project gets project_ro.gif.
		if (project.isMain())
			return Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/project.gif");
		else
			return Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/project_ro.gif");
	}

	public Image getOpenedIcon(int type) {
		return getIcon(type);
    }

	public boolean canDestroy() {
		return false;
	}

	public boolean canCopy() {
		return false;
	}

	public boolean canCut() {
		return false;
	}
}
