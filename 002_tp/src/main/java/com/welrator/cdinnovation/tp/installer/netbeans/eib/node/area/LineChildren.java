/*
 * Lists an area's lines as tree children, creating one LineNode per Line, each with DeviceChildren
 * beneath it. The keys are the Line objects from area.lines. The constructor and addNotify fill
 * them, and removeNotify clears them. Each instance registers itself with PhysicalPanel under its
 * area. LineNode offers two actions: removing the line, which cascades through
 * ProjectAreaNode.deleteLine, and adding a device through a name, description and address dialog.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.area;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.PhysicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.MultiInputPane;
import com.welrator.eib.Area;
import com.welrator.eib.Device;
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

public class LineChildren extends Children.Keys implements NodeUpdater {

    private static Image image = Utilities.loadImage(
            "com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_line.png");
    private Project project;
    private Area area;

    public LineChildren(Area area, Project project) {
        this.project = project;
        this.area = area;
        // Registers this children list with PhysicalPanel, keyed by the area.
        PhysicalPanel.getInstance().addNode(this.area, this);
        // Keys are filled at construction as well as on addNotify.
        refreshKeys();
    }

    protected void removeNotify() {
        // Clearing the keys releases the line nodes while they are hidden; addNotify rebuilds
        // them.
        setKeys(Collections.EMPTY_SET);
    }

    protected void addNotify() {
        refreshKeys();
    }

    public void refreshKeys() {
        // The keys are the Line objects themselves; existing nodes are kept for lines still
        // present, and createNodes runs only for new ones.
        setKeys(NetbeansUtil.array(area.lines()));
    }

    protected Node[] createNodes(Object object) {
        Line line = (Line) object;
        // One node per line; its DeviceChildren lists that line's devices.
        return new Node[]{
                    new LineNode(new DeviceChildren(line, project), image, line, this)
                };
    }

    private static class LineNode extends BasicNode {

        public LineNode(Children child, Image icon, Object eib, NodeUpdater parent) {
            super(child, icon, eib, parent);
        }

        @Override
        public String getDisplayName() {
            Line line = (Line) eibReference;
            return line.getDisplayName();
        }

        @Override
        public Action[] getActions(boolean b) {
            Action delete = new AbstractAction(
                    "Remove Line") {

                public void actionPerformed(ActionEvent e) {
                    Line line = (Line) eibReference;
                    // deleteLine removes every device, and every object of each device, before
                    // removing the line from its area; parent.refreshKeys then drops this node.
                    ProjectAreaNode.deleteLine(line);
                    parent.refreshKeys();
                }
            };

            Action add = new AbstractAction(
                    "Add New Device") {

                public void actionPerformed(ActionEvent e) {
                    Line line = (Line) eibReference;

                    String[] results = MultiInputPane.showMultiInputDialog(null,
                            new String[]{"Device Name", "Device Description", "Device Address"},
                            "Add New Device");

                    // A null result means the dialog was cancelled.
                    if (results == null) {
                        return;
                    }

                    // Name and address are required; the description may stay empty.
                    if (results[0] == null || results[2] == null || results[0].length() == 0 || results[2].length() == 0) {
                        NetbeansUtil.showInformationDialog("Fields may not be Empty !\nEntry Ignored !");
                        return;
                    } else {
                        // The device is built before the add, with its address parsed as an int,
                        // so "12" gives address 12.
                        Device device = new Device(results[0], results[1], Integer.parseInt(results[2]));
                        try {
                            // Adds the device to this line; a duplicate address throws before the
                            // project is flagged as changed.
                            line.addDevice(device);

                            ((TPProject) OpenProjects.getDefault().getMainProject()).setEibProjectChanged(true);

                        } catch (EibDuplicateAddressException e1) {
                            // On a duplicate, nothing is added, and the list refresh below still
                            // runs.
                            NetbeansUtil.showInformationDialog("Device Address Already Exists!\nEntry Ignored !");
                        }

                        // Refreshes this line's own device list so that the new device appears.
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
