/*
 * Lists a project's areas as tree children, creating one AreaNode per Area, each with LineChildren
 * beneath it. The keys are the Area objects from project.getAreas. addNotify and the constructor
 * fill them, and removeNotify empties them. Each instance registers itself with PhysicalPanel
 * under its project. AreaNode offers two actions: removing the area, which cascades through
 * ProjectAreaNode.deleteArea and then refreshes this list, and adding a line through a dialog.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.area;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.PhysicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.MultiInputPane;
import com.welrator.eib.Area;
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

public class AreaChildren extends Children.Keys implements NodeUpdater {

    private static Image image = Utilities.loadImage(
            "com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_area.png");
    private Project project;

    public AreaChildren(Project project) {
        this.project = project;
        // Registers this children list with PhysicalPanel, keyed by the project.
        PhysicalPanel.getInstance().addNode(project, this);
        // Keys are filled at construction as well as in addNotify, so the nodes exist before the
        // list is first shown.
        refreshKeys();
    }

    protected void removeNotify() {
        // Clearing the keys releases the child nodes while they are not shown; addNotify rebuilds
        // them from the model.
        setKeys(Collections.EMPTY_SET);
    }

    protected void addNotify() {
        refreshKeys();
    }

    public void refreshKeys() {
        // The keys are the Area objects themselves. Children.Keys keeps existing nodes for keys
        // that are still present and calls createNodes only for new ones.
        setKeys(NetbeansUtil.array(project.getAreas()));
    }

    protected Node[] createNodes(Object object) {
        Area area = (Area) object;
        // One node per area; its LineChildren lists that area's lines.
        return new Node[]{
                    new AreaNode(new LineChildren(area, project), image, area, this)
                };
    }

    private static class AreaNode extends BasicNode {

        public AreaNode(Children child, Image icon, Object eib, NodeUpdater parent) {
            super(child, icon, eib, parent);
        }

        @Override
        public String getDisplayName() {
            Area area = (Area) eibReference;
            return area.getDisplayName();
        }

        @Override
        public Action[] getActions(boolean b) {
            Action delete = new AbstractAction(
                    "Remove Area") {

                public void actionPerformed(ActionEvent e) {
                    Area area = (Area) eibReference;
                    // deleteArea removes the area's objects, devices and lines before the area
                    // itself; parent.refreshKeys then drops this node.
                    ProjectAreaNode.deleteArea(area);
                    parent.refreshKeys();
                }
            };

            Action add = new AbstractAction(
                    "Add New Line") {

                public void actionPerformed(ActionEvent e) {
                    Area area = (Area) eibReference;

                    String[] results = MultiInputPane.showMultiInputDialog(null,
                            new String[]{"Line Name", "Line Description", "Line Address"},
                            "Add New Line");

                    // A null result means the dialog was cancelled.
                    if (results == null) {
                        return;
                    }

                    // Name and address are required; the description may be left empty.
                    if (results[0] == null || results[2] == null || results[0].length() == 0 || results[2].length() == 0) {
                        NetbeansUtil.showInformationDialog("Fields may not be Empty !\nEntry Ignored !");
                        return;
                    } else {
                        try {
                            // The address text is parsed as an int, so "3" gives line address 3.
                            Line line = new Line(results[0], results[1], Integer.parseInt(results[2]));
                            area.addLine(line);

                            ((TPProject) OpenProjects.getDefault().getMainProject()).setEibProjectChanged(true);

                        } catch (EibDuplicateAddressException e1) {
                            // On a duplicate address nothing is added, and the key refresh below
                            // still runs.
                            NetbeansUtil.showInformationDialog("Line Address Already Exists !\nEntry Ignored !");
                        }
                        // Refreshes this area's own line list so that the new line appears under
                        // it.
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
