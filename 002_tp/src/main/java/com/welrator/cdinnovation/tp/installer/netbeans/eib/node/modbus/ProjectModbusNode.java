/*
 * Root node for a project's Modbus devices, offering an action that adds a device from a name, an
 * optional description and an XML definition file. The add action loops on a two-field dialog
 * until the name is non-empty and unused, lets the user pick an XML file, parses it into a
 * ModbusDef, wraps it in a new ModbusDev, adds it to the project and flags the main project as
 * changed. The static deleteModbusDev, used by device nodes, removes canvas objects tied to the
 * device's IOs and their variables, removes the device, notifies state listeners and flags the
 * change. In both paths the main open project is cast to TPProject.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.modbus;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateManager;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.ExampleFileFilter;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.MultiInputPane;
import com.welrator.eib.EibDuplicateNameException;
import com.welrator.eib.ModbusDev;
import com.welrator.eib.ModbusDevIO;
import com.welrator.eib.Project;
import com.welrator.eib.Variable;
import com.welrator.modbus.def.ModbusDef;
import com.welrator.modbus.def.ModbusXmlParser;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.Children;
import org.openide.windows.WindowManager;
import org.xmlpull.v1.XmlPullParserException;

public class ProjectModbusNode extends BasicNode {
	
	public ProjectModbusNode(Children child, Image icon, Object eib) {
		// No parent updater is given; the add action refreshes this node's own children instead.
		super(child, icon, eib, null);
	}

	public String getDisplayName() {
		final Project project = (Project)eibReference;

		return project.getDisplayName();
	}

	public Action[] getActions(boolean b) {
		
		Action add = new AbstractAction("Add ModBus Device") {

			public void actionPerformed(ActionEvent e) {
				// Starts as two empty strings so the dialog opens blank, then holds the user's
				// input across retries.
				String[] results = {"",""};

				final Project project = (Project)eibReference;

				boolean errorOccured= false;
				// Repeats until the name is non-empty and no device of that name exists; a null
				// result, from cancelling, ends the action with no change.
				do {
					errorOccured= false;
					results = MultiInputPane.showMultiInputDialog(
							WindowManager.getDefault().getMainWindow(), 
							new String[] {"ModBus Device Name", "ModBus Device Description"}, 
							results, "Add/Import New ModBus Device", null, false);
					if (results == null) return; 

					if (results[0] == null || results[0].length() == 0) {
						NetbeansUtil.showInformationDialog("ModBus Device Name Cannot be Empty!");
						errorOccured= true;
					}
					else if (project.getModbusDev(results[0]) != null) {
						NetbeansUtil.showInformationDialog("ModBus Device Already Exists!\nPlease specify another name!");
						errorOccured= true;
					}
				} while (errorOccured);

				JFileChooser jfc = new JFileChooser();
				jfc.setDialogTitle("Import ModBus Device Definition from file");
				ExampleFileFilter filter = new ExampleFileFilter();
		        filter.addExtension("xml");
		        filter.setDescription("ModBus Device XML Definition.");
		        jfc.setFileFilter(filter);
				int result = jfc.showOpenDialog(WindowManager.getDefault().getMainWindow());
				// Cancelling the chooser, or selecting nothing or something that is not a regular
				// file, ends the action before any device is created.
				if (result != JFileChooser.APPROVE_OPTION) return;
				if (jfc.getSelectedFile()==null || !jfc.getSelectedFile().isFile()) return;
				jfc.getSelectedFile().getPath();
				try {
					// Parse errors, read errors and a duplicate name raised by addModbusDev each
					// show a message, and in those cases the project is not flagged as changed.
					ModbusDef mdef = ModbusXmlParser.parseModbusDef(jfc.getSelectedFile());
					ModbusDev md = new ModbusDev(results[0], mdef);
					// An empty or null description leaves the device with whatever description it
					// has by default.
					if (results[1] != null && results[1].length() > 0) md.setDescr(results[1]);
					
					project.addModbusDev(md);
					TPProject proj = (TPProject)OpenProjects.getDefault().getMainProject();
					proj.setEibProjectChanged(true);
				} catch (XmlPullParserException xppe) {
					NetbeansUtil.showInformationDialog("Error importing ModBus Device! " + xppe.getMessage());
				} catch (FileNotFoundException fnfe) {
					NetbeansUtil.showInformationDialog("Error importing ModBus Device! " + fnfe.getMessage());
				} catch (IOException ioe) {
					NetbeansUtil.showInformationDialog("Error importing ModBus Device! " + ioe.getMessage());
				} catch (EibDuplicateNameException e1) {
					NetbeansUtil.showInformationDialog("ModBus Device Already Exists!");
				}
				// Runs after success and failure alike, so the device list is re-read in every
				// case that reaches this point.
				if (getChildren() instanceof NodeUpdater)
				((NodeUpdater)getChildren()).refreshKeys();
			}

		};

		
		return new Action[] {add};
	}
	
	/**
	 * A null device or no main open project makes this a no-op.
	 */
	public static void deleteModbusDev(ModbusDev md) {
		if (md == null) return;
		TPProject tpProj = (TPProject)OpenProjects.getDefault().getMainProject();
		
		if (tpProj!=null) {
			Project eibProject = tpProj.getEibProject();
			Iterator<ModbusDevIO> iter = md.ios();
			while (iter.hasNext()) {
				ModbusDevIO io = iter.next(); 
				Variable var = io.getVariable();
				// Canvas objects are removed by the IO's id and, when a variable is bound, also by
				// the variable's id, before the device leaves the project.
				tpProj.deleteAllMDSCanvasObjectsForPeerId(io.getId());
				if (var != null) tpProj.deleteAllMDSCanvasObjectsForPeerId(var.getId());
			}
			eibProject.removeModbusDev(md);

			// Listeners are notified only after removal, so they see the project without the
			// device.
			StateManager.getDefault().notifyStateListeners(tpProj);

			tpProj.setEibProjectChanged(true);
		}
	}

}
