/*
 * Shows the communication objects of one device as leaf nodes in the physical view and lets the
 * user remove an object or link it to a group-address subgroup. DeviceObjectChildren registers
 * itself with PhysicalPanel under its device and rebuilds its keys from device.objects() on
 * construction, on addNotify and whenever refreshKeys is called. Each DeviceObjectNode gets this
 * children object as its parent updater, so its actions can refresh the list after a change. The
 * linking actions also look up the subgroup's or mid group's NodeUpdater in LogicalPanel and
 * refresh it, so the logical view shows the new link as well.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.group;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.area.ProjectAreaNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.LogicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.PhysicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.MultiInputPane;
import com.welrator.eib.Device;
import com.welrator.eib.DeviceObject;
import com.welrator.eib.DeviceObject2SubGroup;
import com.welrator.eib.EibDuplicateAddressException;
import com.welrator.eib.EibDuplicateLinkException;
import com.welrator.eib.MainGroup;
import com.welrator.eib.MidGroup;
import com.welrator.eib.Project;
import com.welrator.eib.SubGroup;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

/**
 * Keys are the device's DeviceObject instances, and NetBeans calls createNodes once per key to
 * build the visible child nodes.
 */
public class DeviceObjectChildren extends Children.Keys implements NodeUpdater {

    /**
     * Loaded once when the class initialises and shared by every node this class creates.
     */
    private static Image image = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_communication_object.png");
    private Device device;
    private Project project;

    public DeviceObjectChildren(Device group, Project project) {
        super();
        this.device = group;
        this.project = project;
        // Registering before the first refresh lets code that holds only the Device find this
        // instance through PhysicalPanel and call refreshKeys after it changes the device's
        // objects.
        PhysicalPanel.getInstance().addNode(device, this);
        refreshKeys();
    }

    @Override
    protected void removeNotify() {
        // Called when the children are no longer needed; an empty key set releases the child
        // nodes, and addNotify rebuilds them on the next expansion.
        setKeys(Collections.EMPTY_SET);
    }

    @Override
    protected void addNotify() {
        refreshKeys();
    }

    public void refreshKeys() {
        // Replaces the whole key set with the device's current objects, so removed objects drop
        // out and new ones appear.
        setKeys(NetbeansUtil.array(device.objects()));
    }

    @Override
    protected Node[] createNodes(Object object) {

        // Every key comes from device.objects(), so this cast holds as long as that collection
        // holds DeviceObject instances.
        DeviceObject group = (DeviceObject) object;

        return new Node[]{new DeviceObjectNode(Children.LEAF, image, group, this)};

    }

    /**
     * Leaf node for one communication object; eibReference is the DeviceObject and parent is the
     * DeviceObjectChildren that created the node.
     */
    public static class DeviceObjectNode extends BasicNode {

        public DeviceObjectNode(Children child, Image icon, Object eibReference, NodeUpdater parent) {
            super(child, icon, eibReference, parent);
        }

        @Override
        public String getDisplayName() {
            DeviceObject object = (DeviceObject) eibReference;
            return object.getDisplayName();
        }

        @Override
        @SuppressWarnings("unchecked")
        public Action[] getActions(boolean b) {

            // Deletes the object through ProjectAreaNode, then refreshes the parent list so this
            // node disappears.
            Action remove = new AbstractAction("Remove Com. Object") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    DeviceObject device = (DeviceObject) eibReference;
                    ProjectAreaNode.deleteDeviceObject(device);
                    parent.refreshKeys();
                }
            };

            // Creates a subgroup from three dialog fields (name, description, address) and links
            // this communication object to it.
            Action addNew = new AbstractAction("Link to New Subgroup") {

                @Override
                public void actionPerformed(ActionEvent e) {

                    DeviceObject device = (DeviceObject) eibReference;
                    // The project is reached through the device's area, whose parent must be a
                    // Project.
                    Project project = device.getDevice().getArea().getParent();

                    String[] results = MultiInputPane.showMultiInputDialog(null,
                            new String[]{"Sub Group Name", "Sub Group Description", "Sub Group Address",},
                            "Add New Sub Group");

                    // A null result ends the action without any message, unlike empty fields
                    // below.
                    if (results == null) {
                        return;
                    }

                    // All three fields must be non-null and non-empty; for example, a name and
                    // description with a blank address shows the message and nothing is created.
                    if (results[0] == null || results[1] == null || results[2] == null || results[0].length() == 0 || results[1].length() == 0 || results[2].length() == 0) {
                        NetbeansUtil.showInformationDialog("Fields may not be Empty !\nEntry Ignored !");
                    } else {

                        // The third field is parsed as the integer subgroup address, so "5" gives
                        // address 5.
                        SubGroup subGroup = new SubGroup(results[0], results[1], Integer.parseInt(results[2]));
                        try {
                            // New subgroups go into the first mid group of the first main group
                            project.getGroups().next().groups().next().addSubGroup(subGroup);
                            // The mid group's node is refreshed so the logical view lists the new
                            // subgroup; a null updater means no node is registered for it, and the
                            // refresh is skipped.
                            NodeUpdater updater = LogicalPanel.getInstance().getNode(subGroup.getMidGroup());
                            if (updater != null) {
                                updater.refreshKeys();
                            }
                        } catch (EibDuplicateAddressException e1) {
                            // Returning here skips the link step and leaves the project unmarked
                            // as changed.
                            NetbeansUtil.showInformationDialog("Subgroup Address Already Exists!\nEntry Ignored !");
                            return;
                        }

                        // The link is only attempted once the subgroup has been added.
                        DeviceObject2SubGroup link = new DeviceObject2SubGroup(device, subGroup, true, true);

                        try {
                            device.addSubGroupLink(link);
                            // The subgroup's children, which DeviceSubgroupChildren registers in
                            // LogicalPanel under the SubGroup, are refreshed so the new link
                            // appears under it.
                            NodeUpdater updater = LogicalPanel.getInstance().getNode(subGroup);
                            if (updater != null) {
                                updater.refreshKeys();
                            }
                            ((TPProject) OpenProjects.getDefault().getMainProject()).setEibProjectChanged(true);

                        } catch (EibDuplicateLinkException e1) {
                            // On a duplicate link the new subgroup stays in place, but the project
                            // is not marked as changed.
                            NetbeansUtil.showInformationDialog("Device Link Already Exists!\nEntry Ignored !");
                        }

                        // Runs after both a successful link and a duplicate link, and refreshes
                        // this node's own children only when they implement NodeUpdater.
                        if (getChildren() instanceof NodeUpdater) {
                            ((NodeUpdater) getChildren()).refreshKeys();
                        }

                    }
                }
            };
            // Offers every existing subgroup of the project as a link target.
            Action addExisting = new AbstractAction("Link to existing Subgroup") {

                @Override
                public void actionPerformed(ActionEvent e) {

                    DeviceObject device = (DeviceObject) eibReference;
                    Project project = device.getDevice().getArea().getParent();

                    ArrayList subGroups = new ArrayList();

                    // Walks main groups, then each of their mid groups, then each mid group's
                    // subgroups, and collects all subgroups into one flat list in that order.
                    Iterator main = project.getGroups();
                    while (main.hasNext()) {

                        MainGroup mainGroup = (MainGroup) main.next();
                        Iterator mid = mainGroup.groups();
                        while (mid.hasNext()) {
                            MidGroup midGroup = (MidGroup) mid.next();
                            Iterator sub = midGroup.groups();
                            while (sub.hasNext()) {
                                SubGroup subGroup = (SubGroup) sub.next();
                                subGroups.add(subGroup);
                            }
                        }

                    }

                    // The list becomes the selection values of a choice dialog with no preselected
                    // entry; the dialog returns the chosen SubGroup, or null.
                    Object result = JOptionPane.showInputDialog(null, "Subgroups:", "Select Subgroup",
                            JOptionPane.QUESTION_MESSAGE, null,
                            subGroups.toArray(), null);

                    // Cancelling or closing the dialog returns null and gets the same message as
                    // an empty choice.
                    if (result == null) {
                        NetbeansUtil.showInformationDialog("Subgroup may not be empty ! Entry Ignored !");
                    } else {

                        DeviceObject2SubGroup link = new DeviceObject2SubGroup(device, (SubGroup) result, true, true);

                        try {
                            device.addSubGroupLink(link);
                            // The selected object itself serves as the lookup key, the same
                            // SubGroup key that DeviceSubgroupChildren registers under.
                            NodeUpdater updater = LogicalPanel.getInstance().getNode(result);
                            if (updater != null) {
                                updater.refreshKeys();
                            }
                            ((TPProject) OpenProjects.getDefault().getMainProject()).setEibProjectChanged(true);

                        } catch (EibDuplicateLinkException e1) {
                            NetbeansUtil.showInformationDialog("Device Link Already Exists!\nEntry Ignored !");
                        }

                        if (getChildren() instanceof NodeUpdater) {
                            ((NodeUpdater) getChildren()).refreshKeys();
                        }

                    }

                }
            };
            // The array order is the order of the entries in the node's context menu.
            return new Action[]{remove, addNew, addExisting};
        }
    }
}
