/*
 * Builds the sections shown under one Modbus device: an optional Config node followed by one node
 * per Exports section whose dependencies hold. Config nodes get ModbusConfigChildren wired back to
 * this object, so a parameter change re-runs refreshKeys here and can add or drop export sections.
 * Export nodes get ModbusExportChildren over the same device, listing its IO instances.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.modbus;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.ModbusDevsPanel;
import com.welrator.eib.ModbusDev;
import com.welrator.eib.Project;
import com.welrator.modbus.def.ConfigParams;
import com.welrator.modbus.def.Exports;

import java.awt.Image;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

public class ModbusSectionsChildren extends Children.Keys implements NodeUpdater {
	
	private static Image imageConfig = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/propertyAction.gif");
	private static Image imageExport = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_communication_object.png");
	
	private Project project;
	private ModbusDev modbusDev;
	
	public ModbusSectionsChildren(ModbusDev modbusDev, Project project) {
		this.project = project;
		this.modbusDev = modbusDev;
		ModbusDevsPanel.getInstance().addNode(modbusDev, this);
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
		// Config comes first when the definition has one; a definition without config gives only
		// export sections.
		ConfigParams config = modbusDev.getModbusDef().getConfigParams();
		if (config != null) objects.add(config);
		// Only Exports entries passing checkDependencies become keys; other entries of the
		// definition are ignored.
		Iterator iter = modbusDev.getModbusDef().iterator();
		while (iter.hasNext()) {
			Object o = iter.next();
			if (!(o instanceof Exports)) continue;
			if (!((Exports)o).checkDependencies()) continue;
			objects.add(o);
		}
		setKeys(objects.toArray());
		// setKeys keeps existing nodes for keys it already holds, so refreshKey is called for each
		// export section to recreate its node and make its IO list be read again.
		for (Object o : objects) {
			if (o instanceof Exports) refreshKey(o);
		}
	}

	/**
	 * Each key type yields one node with its own child level; the Config level receives this
	 * object so it can trigger a sections refresh.
	 */
	protected Node[] createNodes(Object object) {
		if (object instanceof ConfigParams) {
			return new Node[] {new ModbusDevConfigNode (new ModbusConfigChildren((ConfigParams)object, project, this), imageConfig, object, this)};
		} else if (object instanceof Exports) {
			return new Node[] {new ModbusDevExportNode (new ModbusExportChildren((Exports)object, modbusDev, project), imageExport, object, this)};
		}
		return null;
	}
	
	public static class ModbusDevConfigNode extends BasicNode {

		public ModbusDevConfigNode(Children child, Image icon, Object eib,
				NodeUpdater parent) {
			super(child, icon, eib, parent);
		}

		public String getDisplayName() {
			// The label is fixed text, while the tooltip comes from the config parameters'
			// description.
			return "Config";
		}

		public String getShortDescription() {
			ConfigParams params = (ConfigParams)eibReference;

			return params.getDesc();
		}

		public void update() {
			super.update();
		}

		public Action[] getActions(boolean b) {
			return new Action[] {};
		}
	}

	public static class ModbusDevExportNode extends BasicNode {

		public ModbusDevExportNode(Children child, Image icon, Object eib,
				NodeUpdater parent) {
			super(child, icon, eib, parent);
		}

		public String getDisplayName() {
			Exports exports = (Exports)eibReference;

			return exports.getName();
		}

		public String getShortDescription() {
			Exports exports = (Exports)eibReference;

			return exports.getDesc();
		}

		public void update() {
			super.update();
		}

		public Action[] getActions(boolean b) {
			return new Action[] {};
		}
	}
}
