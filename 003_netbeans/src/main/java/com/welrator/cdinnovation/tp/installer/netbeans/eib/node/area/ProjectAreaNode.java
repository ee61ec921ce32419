/*
 * Wraps an EIB Project as a tree node whose single "Add New Area" action asks for a name,
 * description and address, checks them, adds the resulting Area to the project, flags the main
 * TPProject as changed and refreshes the child nodes. The static delete helpers remove a hierarchy
 * bottom-up: an area deletes its lines, each line deletes its devices, and each device deletes its
 * objects before it is itself detached from its parent. Each level marks the main project changed
 * when one is open.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.area;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateManager;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.MultiInputPane;
import com.welrator.eib.Area;
import com.welrator.eib.Device;
import com.welrator.eib.DeviceObject;
import com.welrator.eib.EibDuplicateAddressException;
import com.welrator.eib.Line;
import com.welrator.eib.Project;

import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.Children;

public class ProjectAreaNode extends BasicNode {
	public ProjectAreaNode(Children child, Image icon,Object eib) {
		super(child, icon, eib, null);
	}

	@Override
	public String getDisplayName() {
		// The cast requires the wrapped reference to be a Project; any other type throws
		// ClassCastException.
		Project project = (Project) eibReference;
		return project.getDisplayName();
	}

	@Override
	public Action[] getActions(boolean context) {
		Action remove = new AbstractAction("Add New Area") {
			public void actionPerformed(ActionEvent e) {
				String results[] = MultiInputPane.showMultiInputDialog(null,
						new String[]{"Area Name","Area Description","Area Address"},
						"Add New Area");
				// A null result ends the action with nothing changed.
				if(results == null) {
					return;
				}
				// Name and address are required, the description may be empty. A non-numeric
				// address is rejected with a message below.
				if (results[0] == null || results[2] == null
					|| results[0].length() == 0 || results[2].length() == 0) {
					NetbeansUtil.showInformationDialog("Fields may not be Empty !\nEntry Ignored !");
					return;
				}
				Area newArea;
				try {
					// Integer.parseInt takes only a plain integer, so "12" gives address 12 while
					// "12a" or " 12" go to the catch.
					newArea = new Area(results[0],results[1],
						Integer.parseInt(results[2]));
				} catch (NumberFormatException nfe) {
					NetbeansUtil.showInformationDialog("Area Address must be a Number !\nEntry Ignored !");
					return;
				}
				Project project = (Project) eibReference;
				try{
					// On a duplicate address addArea throws before the changed flag is set; the
					// children are still refreshed below.
					project.addArea(newArea);
					((TPProject)OpenProjects.getDefault().getMainProject()).setEibProjectChanged(true);
				}catch(EibDuplicateAddressException ee) {
					NetbeansUtil.showInformationDialog("Area Address Already Exists!\nEntry Ignored !");
				}
				// Only children that implement NodeUpdater are rebuilt, so the new area shows up
				// without reopening the node.
				if (getChildren() instanceof NodeUpdater) {
					((NodeUpdater) getChildren()).refreshKeys();
				}

			}
		};

		return new Action[] { remove };
	}


	/**
	 * Removes the object from its device, then clears every canvas instance that refers to its id
	 * and notifies state listeners, but only while a main project with an EIB project is open.
	 */
	public static void deleteDeviceObject(DeviceObject obj){
		obj.getDevice().removeObject(obj);
		TPProject tpProj = (TPProject)OpenProjects.getDefault().getMainProject();
		if(tpProj!=null){
			//remove all canvas instances of this object
			tpProj.deleteAllMDSCanvasObjectsForPeerId(obj.getId());
			Project eibProject = tpProj.getEibProject();
			if(eibProject!=null){
				tpProj.setEibProjectChanged(true);
				StateManager.getDefault().notifyStateListeners(tpProj);
			}
		}
	}

	public static void deleteDevice(Device dev) {
		// Objects go first, so their canvas instances are cleared while the device still sits on
		// its line.
		DeviceObject[] objects = (DeviceObject[])NetbeansUtil.array(dev.objects());
		for (int i = 0; i < objects.length; i++) {
			deleteDeviceObject(objects[i]);
		}
		dev.getLine().removeDevice(dev);
		TPProject tpProj = (TPProject)OpenProjects.getDefault().getMainProject();
		if(tpProj!=null){
			tpProj.setEibProjectChanged(true);
		}
	}



	public static void deleteLine(Line line) {
		Device[] objects = (Device[])NetbeansUtil.array(line.getDevices());
		for (int i = 0; i < objects.length; i++) {
			deleteDevice(objects[i]);
		}
		line.getArea().removeLine(line);
		TPProject tpProj = (TPProject)OpenProjects.getDefault().getMainProject();
		if(tpProj!=null){
			tpProj.setEibProjectChanged(true);
		}
	}

	/**
	 * The area is detached from its project only when it has one; its lines are emptied either
	 * way.
	 */
	public static void deleteArea(Area area) {
		Line[] lines = (Line[])NetbeansUtil.array(area.lines());
		for (int i = 0; i < lines.length; i++) {
			deleteLine(lines[i]);
		}
		Project prj = area.getProject();
		if(prj!=null){
			prj.removeArea(area);
		}
		TPProject tpProj = (TPProject)OpenProjects.getDefault().getMainProject();
		if(tpProj!=null){
			tpProj.setEibProjectChanged(true);
		}
	}
}
