/*
 * Root node of the physical tree for a project; it has no NodeUpdater parent, and its only action
 * adds an area through a dialog. Its static delete methods cascade from the top down: deleteArea
 * calls deleteLine for each line, deleteLine calls deleteDevice for each device, and deleteDevice
 * calls deleteDeviceObject for each object. Each level removes its own item from its owner only
 * after its children are gone. Each method marks the main TPProject as changed when one is open.
 * Removing an object also deletes the canvas objects that carry its id and notifies the state
 * listeners.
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

    public ProjectAreaNode(Children child, Image icon, Object eib) {
        // Passes a null parent because the root has no children list above it to refresh.
        super(child, icon, eib, null);
    }

    @Override
    public String getDisplayName() {
        Project project = (Project) eibReference;
        return project.getDisplayName();
    }

    @Override
    public Action[] getActions(boolean b) {
        Action add = new AbstractAction("Add New Area") {

            public void actionPerformed(ActionEvent e) {
                String[] results = MultiInputPane.showMultiInputDialog(null,
                        new String[]{"Area Name", "Area Description", "Area Address"},
                        "Add New Area");

                if (results == null) {
                    return;
                }

                if (results[0] == null || results[2] == null || results[0].length() == 0 || results[2].length() == 0) {
                    NetbeansUtil.showInformationDialog("Fields may not be Empty !\nEntry Ignored !");
                    return;
                } else {
                    // Built before the project is touched; a non-numeric address is rejected with a
                    // message.
                    Area newArea;
                    try {
                        newArea = new Area(results[0], results[1], Integer.parseInt(results[2]));
                    } catch (NumberFormatException nfe) {
                        NetbeansUtil.showInformationDialog("Area Address must be a Number !\nEntry Ignored !");
                        return;
                    }

                    // The model Project this root node was built for.
                    Project project = (Project) eibReference;

                    try {
                        // The area is added before the project is flagged; a duplicate address
                        // throws and skips the flag.
                        project.addArea(newArea);

                        ((TPProject) OpenProjects.getDefault().getMainProject()).setEibProjectChanged(true);

                    } catch (EibDuplicateAddressException e1) {
                        // On a duplicate, nothing is added, and the refresh below still runs.
                        NetbeansUtil.showInformationDialog("Area Address Already Exists!\nEntry Ignored !");
                    }
                    // Refreshes the area list under this root so that the new area appears.
                    if (getChildren() instanceof NodeUpdater) {
                        ((NodeUpdater) getChildren()).refreshKeys();
                    }
                }
            }
        };
        return new Action[]{add};
    }

    public static void deleteDeviceObject(DeviceObject obj) {
        // Removes the object from its device first; the canvas cleanup below runs only when a main
        // project is open.
        obj.getDevice().removeObject(obj);

        // go through canvas to find any nodes associated with this object
        TPProject tpProj = (TPProject) org.netbeans.api.project.ui.OpenProjects.getDefault().getMainProject();
        if (tpProj != null) {
            // Deletes every canvas object whose peer id equals this object's id.
            tpProj.deleteAllMDSCanvasObjectsForPeerId(obj.getId());

            Project eibProject = tpProj.getEibProject();
            // The change flag and the state notification happen only when the TPProject has a
            // model project loaded.
            if (eibProject != null) {
                tpProj.setEibProjectChanged(true);
                StateManager.getDefault().notifyStateListeners(tpProj);
            }
        }
    }

    public static void deleteDevice(Device dev) {
        // remove all objects associated with this device 

        Object[] objects = NetbeansUtil.array(dev.objects());
        for (int i = 0; i < objects.length; i++) {
            deleteDeviceObject((DeviceObject) objects[i]);
        }

        // The device is removed from its line only after all of its objects are gone.
        dev.getLine().removeDevice(dev);

        TPProject tpProj = (TPProject) OpenProjects.getDefault().getMainProject();
        if (tpProj != null) {
            tpProj.setEibProjectChanged(true);
        }
    }

    public static void deleteLine(Line line) {
        // remove all devices associated with this line 

        Object[] objects = NetbeansUtil.array(line.getDevices());
        for (int i = 0; i < objects.length; i++) {
            deleteDevice((Device) objects[i]);
        }

        // The line leaves its area after its devices, so every object on it is already off the
        // canvases.
        line.getArea().removeLine(line);

        TPProject tpProj = (TPProject) OpenProjects.getDefault().getMainProject();
        if (tpProj != null) {
            tpProj.setEibProjectChanged(true);
        }
    }

    public static void deleteArea(Area area) {

        // remove all lines associated with this area 
        Object[] lines = NetbeansUtil.array(area.lines());
        for (int i = 0; i < lines.length; i++) {
            deleteLine((Line) lines[i]);
        }

        // remove area in project
        Project prj = area.getProject();
        // If the area has no project, its lines are still removed, but the area itself stays as it
        // is.
        if (prj != null) {
            prj.removeArea(area);
        }

        // Marks the main project as changed when one is open; the levels below have already set
        // the same flag.
        TPProject tpProj = (TPProject) OpenProjects.getDefault().getMainProject();
        if (tpProj != null) {
            tpProj.setEibProjectChanged(true);
        }

    }
}
