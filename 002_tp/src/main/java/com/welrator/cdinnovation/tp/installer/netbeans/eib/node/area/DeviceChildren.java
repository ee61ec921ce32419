/*
 * Lists a line's devices as tree children, creating one DeviceNode per Device, each with
 * DeviceObjectChildren beneath it. The keys are the Device objects from line.getDevices. The
 * constructor and addNotify fill them, and removeNotify clears them. Each instance registers
 * itself with PhysicalPanel under its line. DeviceNode offers two actions: removing the device,
 * which cascades through ProjectAreaNode.deleteDevice, and adding a communication object through a
 * four-field dialog.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.area;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.group.DeviceObjectChildren;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.PhysicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.MultiInputPane;
import com.welrator.eib.Device;
import com.welrator.eib.DeviceObject;
import com.welrator.eib.EibDuplicateAddressException;
import com.welrator.eib.Line;
import com.welrator.eib.Project;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

public class DeviceChildren extends Children.Keys implements NodeUpdater {

    private static Image image = Utilities.loadImage(
            "com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_device.png");
    private Project project;
    private Line line;

    public DeviceChildren(Line line, Project project) {
        this.project = project;
        this.line = line;
        // Registers this children list with PhysicalPanel, keyed by the line rather than by the
        // project.
        PhysicalPanel.getInstance().addNode(this.line, this);
        // Keys are filled at construction too, so the nodes exist before the list is first shown.
        refreshKeys();
    }

    protected void removeNotify() {
        // Clearing the keys releases the device nodes while they are hidden; addNotify restores
        // them.
        setKeys(Collections.EMPTY_SET);
    }

    protected void addNotify() {
        refreshKeys();
    }

    @Override
    public void refreshKeys() {
        // The keys are the Device objects themselves, so createNodes gets one Device per key;
        // nodes for devices that are still present are kept.
        setKeys(NetbeansUtil.array(line.getDevices()));
    }

    @Override
    protected Node[] createNodes(Object object) {
        Device device = (Device) object;
        // One node per device; its children are the device's communication objects.
        return new Node[]{
                    new DeviceNode(new DeviceObjectChildren(device, project), image, device, this)
                };
    }

    private static class DeviceNode extends BasicNode {

        public DeviceNode(Children child, Image icon, Object eib, NodeUpdater parent) {
            super(child, icon, eib, parent);
        }

        @Override
        public String getDisplayName() {
            Device device = (Device) eibReference;
            return device.getDisplayName();
        }

        @Override
        public Action[] getActions(boolean b) {
            Action delete = new AbstractAction("Remove Device") {

                public void actionPerformed(ActionEvent e) {
                    Device device = (Device) eibReference;
                    // deleteDevice removes every object of the device, then the device from its
                    // line; parent.refreshKeys then drops this node from the line's list.
                    ProjectAreaNode.deleteDevice(device);
                    parent.refreshKeys();
                }
            };

            Action add = new AbstractAction("Add New Com. Object") {

                public void actionPerformed(ActionEvent e) {
                    Device device = (Device) eibReference;

                    // The second array pre-fills the dialog, with Writable as "false" and Readable
                    // as "true"; name and number start blank.
                    String[] results = MultiInputPane.showMultiInputDialog(null,
                            new String[]{"Device Name", "Writable", "Readable", "Number"},
                            new String[]{null, "false", "true", null},
                            "Add New Com.Object");

                    // A null result means the dialog was cancelled.
                    if (results == null) {
                        return;
                    }

                    // All four fields are required here, unlike the line and device dialogs, where
                    // the description may be empty.
                    if (results[0] == null || results[1] == null || results[2] == null || results[3] == null
                            || results[0].length() == 0 || results[1].length() == 0 || results[2].length() == 0 || results[3].length() == 0) {
                        NetbeansUtil.showInformationDialog("Fields may not be Empty !\nEntry Ignored !");
                        return;
                    } else {
                        // The number is parsed as an int. Boolean.parseBoolean gives true only for
                        // "true" in any letter case, so "yes" or "1" makes the flag false.
                        DeviceObject deviceObject = new DeviceObject(results[0],
                                Integer.parseInt(results[3]), null,
                                Boolean.parseBoolean(results[1]),
                                Boolean.parseBoolean(results[2]));
                        try {

                            // The object is added to the device before the project is flagged; if
                            // the add throws, nothing is flagged.
                            device.addObject(deviceObject);

                            ((TPProject) OpenProjects.getDefault().getMainProject()).setEibProjectChanged(true);

                        } catch (EibDuplicateAddressException e1) {
                            // On a duplicate, nothing is added, and the list refresh below still
                            // runs.
                            NetbeansUtil.showInformationDialog("Device Address Already Exists !\nEntry Ignored !");
                        }
                        // Refreshes this device's own object list so that the new object appears.
                        if (getChildren() instanceof NodeUpdater) {
                            ((NodeUpdater) getChildren()).refreshKeys();
                        }
                    }
                }
            };


            return new Action[]{delete, add};
        }
    }
}
