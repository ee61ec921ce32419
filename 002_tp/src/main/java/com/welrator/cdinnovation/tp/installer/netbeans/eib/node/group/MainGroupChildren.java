/*
 * Builds the top level of the logical group-address tree, with one node for each main group of a
 * project. MainGroupChildren registers itself in LogicalPanel under the Project and rebuilds its
 * keys from project.getGroups(). EibAddr.getGA2Mode() decides the children of each main group:
 * subgroups directly when it is true, and mid groups otherwise. The node's context menu offers the
 * matching add action. Adding a mid group validates the address, adds the group to the main group,
 * flags the main TPProject as changed and refreshes the node's children.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.group;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.LogicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.MultiInputPane;
import com.welrator.eib.EibDuplicateAddressException;
import com.welrator.eib.MainGroup;
import com.welrator.eib.MidGroup;
import com.welrator.eib.Project;
import com.welrator.eibbus.EibAddr;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

public class MainGroupChildren extends Children.Keys implements NodeUpdater {

    /**
     * Loaded once and shared by every main group node.
     */
    private static Image image = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_main_group.png");

    private Project project;

    public MainGroupChildren(Project project) {
        super();
        this.project = project;
        // Registration under the Project lets other code find this list and refresh it when main
        // groups change.
        LogicalPanel.getInstance().addNode(project, this);
        refreshKeys();
    }

    @Override
    protected void removeNotify() {
        setKeys(Collections.EMPTY_SET);
    }

    @Override
    protected void addNotify() {
        refreshKeys();
    }

    public void refreshKeys() {
        setKeys(NetbeansUtil.array(project.getGroups()));

    }

    @Override
    protected Node[] createNodes(Object object) {

        MainGroup group = (MainGroup) object;

        // The mode is read each time a node is built, so nodes created before a mode change keep
        // their old kind of children.
        if (EibAddr.getGA2Mode()) {
            return new Node[]{new MainGroupNode(new SubGroupChildren(group, project), image, group, this)};
        } else {
            return new Node[]{new MainGroupNode(new MiddleGroupChildren(group, project), image, group, this)};
        }
    }

    private static class MainGroupNode extends BasicNode {

        public MainGroupNode(Children child, Image icon, Object eib, NodeUpdater parent) {
            super(child, icon, eib, parent);
        }

        @Override
        public String getDisplayName() {
            MainGroup group = (MainGroup) eibReference;
            return group.getDisplayName();
        }

        @Override
        @SuppressWarnings("unchecked")
        public Action[] getActions(boolean b) {

            // Deletes through ProjectGroupNode, then refreshes this node's parent list so the node
            // disappears.
            Action remove = new AbstractAction("Remove Main Group") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    MainGroup group = (MainGroup) eibReference;
                    ProjectGroupNode.deleteMainGroup(group);
                    parent.refreshKeys();
                }
            };

            Action addMidGroup = new AbstractAction("Add New Mid Group") {

                @Override
                public void actionPerformed(ActionEvent e) {

                    MainGroup group = (MainGroup) eibReference;

                    // The fields start empty; after a rejected entry, the last entries are passed
                    // back into the dialog.
                    String[] results = {"", "", ""};
                    boolean errorOccured = false;

                    // Loops until a mid group is added or the dialog returns null; each continue
                    // jumps to the while check, where errorOccured is true, so the dialog reopens.
                    do {
                        results = MultiInputPane.showMultiInputDialog(null,
                                new String[]{"Mid Group Name", "Mid Group Description", "Mid Group Address"},
                                results,
                                "Add New Mid Group", null, false);

                        if (results == null) {
                            return;
                        } else {
                            int addr;
                            try {
                                addr = Integer.parseInt(results[2]);
                                // Only addresses 0 to 7 are accepted; for example, "9" shows the
                                // range message and reopens the dialog, while "3" goes on.
                                if (addr > 7 || addr < 0) {
                                    NetbeansUtil.showInformationDialog("Invalid Address Range must be between [0-7] !\nEntry Ignored !");
                                    errorOccured = true;
                                    continue;
                                }
                            } catch (NumberFormatException nfe) {
                                // Non-numeric text such as "abc" shows this message and reopens
                                // the dialog.
                                NetbeansUtil.showInformationDialog("Invalid Address !\nEntry Ignored !");
                                errorOccured = true;
                                continue;
                            }

                            // results[2] has already parsed without error above, so this gives the
                            // same value as addr.
                            MidGroup midGroup = new MidGroup(results[0], results[1], Integer.parseInt(results[2]));
                            try {
                                group.addMidGroup(midGroup);
                                ((TPProject) OpenProjects.getDefault().getMainProject()).setEibProjectChanged(true);
                            } catch (EibDuplicateAddressException e1) {
                                // A duplicate address reopens the dialog rather than ending the
                                // action.
                                NetbeansUtil.showInformationDialog("Mid Group Address Already Exists!\nEntry Ignored !");
                                errorOccured = true;
                                continue;
                            }

                            if (getChildren() instanceof NodeUpdater) {
                                ((NodeUpdater) getChildren()).refreshKeys();
                            }
                        }

                        // Reached only after a successful add, so the loop ends even though
                        // errorOccured may still be true from an earlier attempt.
                        break;
                    } while (errorOccured);
                }
            };

            Action addSubGroup = new AbstractAction("Add New Sub Group") {

                @Override
                public void actionPerformed(ActionEvent e) {

                    // Subgroup creation is handed to MiddleGroupChildren.addSubgroup with the main
                    // group as the reference, and this node's children are refreshed afterwards.
                    MiddleGroupChildren.addSubgroup(eibReference, MainGroupNode.this);
                    if (getChildren() instanceof NodeUpdater) {
                        ((NodeUpdater) getChildren()).refreshKeys();
                    }

                }
            };
            // Exactly one add action is offered, chosen by the same mode flag that picks the
            // children in createNodes.
            return new Action[]{remove, EibAddr.getGA2Mode() ? addSubGroup : addMidGroup};
        }
    }
}
