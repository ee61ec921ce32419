/*
 * Shows one project folder, either controller sheets or graphic screens, as a filtered copy of the
 * folder's own node. The iconName passed in decides which child files pass the filter, the display
 * name and the icon. For a main project it also decides which single creation action is offered.
 * Its lookup puts the project ahead of the folder node's lookup, and rename, delete, copy and cut
 * are all refused.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.project.view;

import com.welrator.cdinnovation.tp.installer.netbeans.loader.node.MDSDataNode;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.node.TPDataNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.action.NewMDSSheetNodeAction;
import com.welrator.cdinnovation.tp.installer.netbeans.project.action.NewTPPageNodeAction;

import java.awt.Image;

import org.openide.loaders.DataObject;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.Utilities;
import org.openide.util.actions.SystemAction;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * Project design/pages folder node
 */
public final class ProjectDirNode extends FilterNode {

	 // Icon of the node, also tells which kind of folder it shows
	 protected final String iconName;

	// Project associated
	protected final TPProject project;

	 // Construction
	 public ProjectDirNode(Node root, TPProject project, String iconName) {
		super(root, new FilterNode.Children(root) {
			@Override
			protected Node[] createNodes(Node key) {
				// Keeps a child only if it is a FilterNode carrying a DataObject whose primary
				// file extension matches the folder kind, compared case-insensitively. With the
				// design icon, Sheet1.MDS is kept and Page1.tp is dropped. Every other case
				// returns an empty array, so no node appears. The iconName tested here is the
				// constructor argument.
				if (key instanceof FilterNode) {
					FilterNode node = (FilterNode) key;
					DataObject dob = node.getLookup().lookup(DataObject.class);
					if (dob != null) {
						if (iconName.equals(MDSDataNode.ICON_URL) && dob.getPrimaryFile().getExt().equalsIgnoreCase("mds")) {
							return super.createNodes(key);
						} else if (iconName.equals(TPDataNode.ICON_URL) && dob.getPrimaryFile().getExt().equalsIgnoreCase("tp")) {
							return super.createNodes(key);
						}
					}
				}
				return new Node[] {};
			}
		}, new ProxyLookup(new Lookup[] { Lookups.singleton(project), root.getLookup() }));
		this.project = project;
		this.iconName = iconName;
	}

	public SystemAction[] getActions() {
		// Only a main project gets a creation action; nodes in other projects return an empty
		// array and offer none.
		if (project.isMain() && iconName.equals(MDSDataNode.ICON_URL))
			return new SystemAction[] { NewMDSSheetNodeAction.getInstance() };
		else if (project.isMain() && iconName.equals(TPDataNode.ICON_URL))
			return new SystemAction[] { NewTPPageNodeAction.getInstance() };
		else
			return new SystemAction[] {};
	}

	@Override
	public String getDisplayName() {
		// The label follows the same icon test as the filter; an iconName matching neither known
		// icon falls through to a placeholder text.
		if (iconName.equals(MDSDataNode.ICON_URL))
			return "Controller sheets";
		else if (iconName.equals(TPDataNode.ICON_URL))
			return "Graphic screens";
		else
			return "Invalid !!!!";
	}

	public TPProject getProject() {
		return project;
	}
	
	public Image getIcon(int type) {
		// The icon is loaded from the same resource path that identifies the folder kind.
		return Utilities.loadImage(iconName);
	}
	
	public Image getOpenedIcon(int type) {
		return getIcon(type);
	}

	public boolean canRename() {
		return false;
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
