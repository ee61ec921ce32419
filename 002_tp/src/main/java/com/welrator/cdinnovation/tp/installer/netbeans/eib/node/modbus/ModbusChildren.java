/*
 * Builds the tree level that lists the Modbus devices of one project, one node per device, each
 * expanding into that device's sections through ModbusSectionsChildren. Keys are the project's
 * ModbusDev objects, re-read by refreshKeys whenever the level is shown, refreshed by
 * ModbusDevsPanel (where this object registers itself under the project) or after a device is
 * deleted. Device nodes redraw opened canvases for the device's variables on update and offer a
 * confirmed remove action that delegates to ProjectModbusNode.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.modbus;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.ModbusDevsPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.eib.ModbusDev;
import com.welrator.eib.Namespace;
import com.welrator.eib.Project;
import com.welrator.eib.Variable;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.nodes.Children;
import org.openide.nodes.Node;

public class ModbusChildren extends Children.Keys implements NodeUpdater {

	/**
	 * Shared by every device node and loaded once, when the class is initialised.
	 */
	private static Image image= org.openide.util.Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_device.png");
	
	private Project project;

	public ModbusChildren(Project project) {
		this.project = project;
		ModbusDevsPanel.getInstance().addNode(project, this);
		refreshKeys();
	}
	
	/**
	 * Dropping the keys when the level is hidden releases the per-device nodes; addNotify rebuilds
	 * them from the project.
	 */
	protected void removeNotify() {
		setKeys(Collections.EMPTY_SET);
	}
	
	protected void addNotify() {
		refreshKeys();
	}
	
	public void refreshKeys(){
		// The iterator is copied into an array because setKeys takes the whole key set at once; a
		// project with no devices gives zero keys and no child nodes.
		Iterator<ModbusDev> iter = project.getModbusDevs();
		ArrayList result = new ArrayList();
		while (iter.hasNext()) {
			ModbusDev dev = iter.next();
			result.add(dev);
		}
		setKeys(result.toArray(new Object[result.size()]));
	}

	/**
	 * Each key yields exactly one node, whose children list the config and export sections of that
	 * device.
	 */
	protected Node[] createNodes(Object object) {
		ModbusDev md = (ModbusDev)object;
		return new Node[] {new ModbusDevNode(new ModbusSectionsChildren(md, project), image, md, this)};
	}
	
	private static class ModbusDevNode extends BasicNode {

		public ModbusDevNode(Children child, Image icon, Object eib,
				NodeUpdater parent) {
			super(child, icon, eib, parent);
		}

		public String getDisplayName() {
			ModbusDev md = (ModbusDev)eibReference;

			return md.getDisplayName();
		}

		public String getShortDescription() {
			ModbusDev md = (ModbusDev)eibReference;

			return md.getDescr();
		}

		/**
		 * After the base update, opened canvases are redrawn for the id of each variable in the
		 * device's namespace; a device without a namespace skips this step.
		 */
		public void update() {
			super.update();
			ModbusDev md = (ModbusDev)eibReference;
			Namespace ns = md.getNamespace();
			if (ns != null) {
				Iterator<Variable> iter = ns.variables();
				while (iter.hasNext()) {
					NetbeansUtil.refreshOpenedCanvases(iter.next().getId());
				}
			}
		}

		public Action[] getActions(boolean b) {
			// Nothing changes unless the dialog is confirmed; then the device is removed from the
			// main project and the parent level re-reads its keys so the node disappears.
			Action remove = new AbstractAction("Remove ModBus Device") {

				public void actionPerformed(ActionEvent e) {
					if (!NetbeansUtil.showConfirmationDialog("You are shure?", "Remove ModBus Device.")) return;

					ModbusDev md = (ModbusDev)eibReference;
					ProjectModbusNode.deleteModbusDev(md);
					parent.refreshKeys();
				}
			};

			return new Action[] {remove};
		}
	}

}
