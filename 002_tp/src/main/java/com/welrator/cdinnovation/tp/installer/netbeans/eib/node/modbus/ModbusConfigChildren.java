/*
 * Lists the configuration parameters of one Modbus definition as leaf nodes. refreshKeys keeps
 * only Param entries whose checkDependencies currently returns true, so editing one parameter can
 * show or hide others. A parameter node's update re-runs that filter on this level and then on the
 * sections level passed in at construction, whose export sections are filtered by the same kind of
 * dependency check.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.modbus;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.ModbusDevsPanel;
import com.welrator.eib.Project;
import com.welrator.modbus.def.ConfigParams;
import com.welrator.modbus.def.Param;

import java.awt.Image;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;

import org.openide.nodes.Children;
import org.openide.nodes.Node;

public class ModbusConfigChildren extends Children.Keys implements NodeUpdater {

	private static Image image= org.openide.util.Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/propertyList.gif");
	
	private Project project;
	private ConfigParams configParams;
	/**
	 * Sections level of the same device; parameter nodes call it so that export sections are
	 * re-filtered after a config change.
	 */
	private NodeUpdater sectionsUpdater; 
	public ModbusConfigChildren(ConfigParams configParams, Project project, NodeUpdater sectionsUpdater) {
		this.project = project;
		this.configParams = configParams;
		this.sectionsUpdater = sectionsUpdater;
		ModbusDevsPanel.getInstance().addNode(configParams, this);
		refreshKeys();
	}
	
	protected void removeNotify() {
		setKeys(Collections.EMPTY_SET);
	}
	
	protected void addNotify() {
		refreshKeys();
	}
	
	public void refreshKeys(){
		Vector<Object> objects = new Vector<Object>();
		Iterator iter = configParams.iterator();
		while (iter.hasNext()) {
			Object o = iter.next();
			// Entries that are not Param are skipped, and so are parameters failing
			// checkDependencies, which stay hidden until the check passes.
			if (!(o instanceof Param)) continue;
			Param p = (Param)o;
			if (!p.checkDependencies()) continue;
			objects.add(p);
		}
		setKeys(objects.toArray());
	}

	protected Node[] createNodes(Object object) {
		Param p = (Param)object;
		// Parameters have no children, so each one becomes a leaf.
		return new Node[] {new ModbusDevConfigParamNode (Children.LEAF, image, p, this)};
	}
	
	public static class ModbusDevConfigParamNode extends BasicNode {

		public ModbusDevConfigParamNode(Children child, Image icon, Object eib,
				NodeUpdater parent) {
			super(child, icon, eib, parent);
		}

		public String getDisplayName() {
			Param param = (Param)eibReference;

			return param.getName();
		}

		public String getShortDescription() {
			Param param = (Param)eibReference;

			return param.getDesc();
		}

		/**
		 * Order matters: this level is re-filtered first, then the sections level, then the base
		 * update runs; the type check is needed because only a NodeUpdater is stored as parent.
		 */
		public void update() {
			if (parent != null) parent.refreshKeys();
			if (parent instanceof ModbusConfigChildren) ((ModbusConfigChildren) parent).sectionsUpdater.refreshKeys();
			super.update();
		}

		public Action[] getActions(boolean b) {
			return new Action[] {};
		}
	}

}
