/*
 * Shows the exported inputs and outputs of one export section of a Modbus device as leaf nodes.
 * For each ModbusIO definition in the section whose dependencies hold, the device's own
 * ModbusDevIO instance becomes a key, and the node icon reflects whether the definition receives,
 * transmits, or both. Names and descriptions come from the definition behind each instance.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.modbus;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.ModbusDevsPanel;
import com.welrator.eib.ModbusDev;
import com.welrator.eib.ModbusDevIO;
import com.welrator.eib.Project;
import com.welrator.modbus.def.Exports;
import com.welrator.modbus.def.ModbusIO;

import java.awt.Image;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;

import org.openide.nodes.Children;
import org.openide.nodes.Node;

public class ModbusExportChildren extends Children.Keys implements NodeUpdater {

	
	private static Image imageReceiver= org.openide.util.Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/input.gif");
	private static Image imageTransmitter= org.openide.util.Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/output.gif");
	private static Image imageVariable= org.openide.util.Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/variable.gif");
	
	private Project project;
	/**
	 * Device whose IO instances are looked up for each definition listed in the section.
	 */
	private ModbusDev dev; 
	private Exports exports;
	public ModbusExportChildren(Exports exports, ModbusDev dev, Project project) {
		this.project = project;
		this.dev = dev;
		this.exports = exports;
		ModbusDevsPanel.getInstance().addNode(exports, this);
		refreshKeys();
	}
	
	protected void removeNotify() {
		setKeys(Collections.EMPTY_SET);
	}
	
	protected void addNotify() {
		refreshKeys();
	}
	
	/**
	 * Steps per entry: skip anything that is not a ModbusIO, skip definitions failing
	 * checkDependencies, then map to the device's ModbusDevIO; definitions with no instance on
	 * this device are left out of the list.
	 */
	public void refreshKeys(){
		Vector<Object> objects = new Vector<Object>();
		Iterator iter = exports.iterator();
		while (iter.hasNext()) {
			Object o = iter.next();
			if (!(o instanceof ModbusIO)) continue;
			ModbusIO io = (ModbusIO)o;
			if (!io.checkDependencies()) continue;
			ModbusDevIO devIO = dev.getModbusDevIO(io);
			if (devIO == null) continue;
			objects.add(devIO);
		}
		setKeys(objects.toArray());
	}

	/**
	 * Icon choice: receiver only gives the input icon, transmitter only the output icon, and both
	 * or neither the variable icon; for example isReceiver true and isTransmitter true yields
	 * imageVariable.
	 */
	protected Node[] createNodes(Object object) {
		ModbusDevIO io = (ModbusDevIO)object;
		if (io.getDefIO().isReceiver()) {
			if (io.getDefIO().isTransmitter()) return new Node[] {new ModbusDevExportIONode (Children.LEAF, imageVariable, io, this)};
			return new Node[] {new ModbusDevExportIONode (Children.LEAF, imageReceiver, io, this)};
		}
		if (io.getDefIO().isTransmitter()) return new Node[] {new ModbusDevExportIONode (Children.LEAF, imageTransmitter, io, this)};
		return new Node[] {new ModbusDevExportIONode (Children.LEAF, imageVariable, io, this)};
	}
	
	public static class ModbusDevExportIONode extends BasicNode {

		public ModbusDevExportIONode(Children child, Image icon, Object eib,
				NodeUpdater parent) {
			super(child, icon, eib, parent);
		}

		/**
		 * Label and tooltip are taken from the shared definition, so every device using the same
		 * definition shows the same text here.
		 */
		public String getDisplayName() {
			ModbusDevIO io = (ModbusDevIO)eibReference;

			return io.getDefIO().getName();
		}

		public String getShortDescription() {
			ModbusDevIO io = (ModbusDevIO)eibReference;

			return io.getDefIO().getDesc();
		}

		public void update() {
			super.update();
		}

		public Action[] getActions(boolean b) {
			return new Action[] {};
		}
	}

}
