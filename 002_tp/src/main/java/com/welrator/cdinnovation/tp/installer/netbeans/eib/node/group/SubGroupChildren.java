/*
 * Supplies the sub group nodes under a group in the tree. In GA2 mode the group is a MainGroup and
 * the keys come from subGroups(); otherwise it is a MidGroup and the keys come from groups(). Each
 * key becomes a SubGroupNode with its own DeviceSubgroupChildren. The node's only action deletes
 * it through ProjectGroupNode.deleteSubGroup and then refreshes this list. Registration with
 * LogicalPanel and key loading follow the same pattern as MiddleGroupChildren.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.group;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.LogicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.eib.MainGroup;
import com.welrator.eib.MidGroup;
import com.welrator.eib.Project;
import com.welrator.eib.SubGroup;
import com.welrator.eibbus.EibAddr;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

public class SubGroupChildren extends Children.Keys implements NodeUpdater {
	private static Image image = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_sub_group.png");
	private Project project;
	/**
	 * Held as Object because it is a MainGroup or a MidGroup; the cast in refreshKeys expects the
	 * type that matches EibAddr.getGA2Mode().
	 */
	private Object group;

	public SubGroupChildren(Object group, Project project) {
		this.project = project;
		this.group = group;
		LogicalPanel.getInstance().addNode(group, this);
		refreshKeys();
	}

	@Override
	protected void removeNotify() {
		setKeys(Collections.EMPTY_SET);
	}

	@Override
	protected void addNotify() {
		refreshKeys();
	}

	public void refreshKeys() {
		// The mode is read on every refresh, not once at construction.
		setKeys(NetbeansUtil.array(EibAddr.getGA2Mode() ? ((MainGroup)group).subGroups() : ((MidGroup)group).groups() ));
	}

	protected Node[] createNodes(Object object) {
    	SubGroup group = (SubGroup)object;
    	// This object is passed as the parent so that removing the node refreshes this list.
    	return new Node[] {new SubGroupNode(new DeviceSubgroupChildren(group, project), image, group, this)};
    }

	public static class SubGroupNode extends BasicNode {
		public SubGroupNode(Children child, Image icon, Object eib, NodeUpdater parent) {
			super(child, icon, eib, parent);
		}

		@Override
		public String getDisplayName() {
			SubGroup group = (SubGroup)eibReference;
			return group.getDisplayName();
		}

		public Action[] getActions(boolean b){
			Action remove = new AbstractAction("Remove Sub Group") {
				public void actionPerformed(final ActionEvent e) {
					SubGroup group = (SubGroup)eibReference;
					ProjectGroupNode.deleteSubGroup(group);
					// parent is the SubGroupChildren that created this node, so the deleted sub
					// group leaves the tree.
					parent.refreshKeys();
				}
			};
			return new Action[] {remove};
		}

	}
}
