/*
 * Builds a two-level tree of a project's external devices. The device children walk the project's
 * services to find the distinct devices. Each device node gets its own service children, which
 * walk the same services again and keep the ones pointing at that device. Both children objects
 * register with the ExtDevicesPanel singleton under their model object (project or device), so the
 * panel can find and refresh them. Each node holds the children object that made it as its
 * updater, and the device node's remove action calls back into it once the device is deleted.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.extdevice;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.ExtDevicesPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.eib.EibObj;
import com.welrator.eib.ExtDevice;
import com.welrator.eib.ExtService;
import com.welrator.eib.Project;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

/**
 * Tree children of a project: one node per external device that offers services, in the order
 * of the project's services, each with its services as leaves.
 */
public class ExtDeviceChildren extends Children.Keys implements NodeUpdater {

    private static Image deviceImage = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_device.png");
    private static Image serviceImage = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_sub_group.png");
    private Project project;

    public ExtDeviceChildren(Project project) {
        this.project = project;
        // Registered under the project before the first refresh, so the panel can later look this
        // updater up and call refreshKeys.
        ExtDevicesPanel.getInstance().addNode(project, this);
        refreshKeys();
    }

    @Override
    protected void removeNotify() {
        // Dropping the keys when the nodes are no longer shown releases them; addNotify builds
        // them again from the project.
        setKeys(Collections.EMPTY_SET);
    }

    @Override
    protected void addNotify() {
        refreshKeys();
    }

    public void refreshKeys() {
        // A LinkedHashSet keeps each device at its first position and drops repeats: services A
        // (device 1), B (device 2), C (device 1) give the keys device 1, device 2. Services
        // without a device are not listed.
        LinkedHashSet devices = new LinkedHashSet();
        for (Iterator iter = project.getExtServices(); iter.hasNext();) {
            ExtDevice device = ((ExtService) iter.next()).getExtDevice();
            if (device != null) {
                devices.add(device);
            }
        }
        setKeys(devices);
    }

    @Override
    protected Node[] createNodes(Object object) {
        ExtDevice device = (ExtDevice) object;
        // Each device node gets fresh service children, and this object as its updater, so the
        // remove action can rebuild the device list.
        return new Node[]{new ExtNode(new ExtServiceChildren(device, project), deviceImage, device, this)};
    }

    /**
     * The services of one external device.
     */
    public static class ExtServiceChildren extends Children.Keys implements NodeUpdater {

        private ExtDevice device;
        private Project project;

        public ExtServiceChildren(ExtDevice device, Project project) {
            this.device = device;
            this.project = project;
            ExtDevicesPanel.getInstance().addNode(device, this);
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
            LinkedHashSet services = new LinkedHashSet();
            for (Iterator iter = project.getExtServices(); iter.hasNext();) {
                ExtService service = (ExtService) iter.next();
                // Services are matched to the device by identity, not by equals.
                if (service.getExtDevice() == device) {
                    services.add(service);
                }
            }
            setKeys(services);
        }

        @Override
        protected Node[] createNodes(Object object) {
            return new Node[]{new ExtNode(Children.LEAF, serviceImage, object, this)};
        }
    }

    /**
     * A device or service node, named after its model object.
     */
    public static class ExtNode extends BasicNode {

        public ExtNode(Children child, Image icon, Object eib, NodeUpdater parent) {
            super(child, icon, eib, parent);
        }

        @Override
        public String getDisplayName() {
            // Both devices and services are passed in as the model object, and each is read here
            // as an EibObj.
            return ((EibObj) eibReference).getDisplayName();
        }

        /**
         * A device node can be removed with its services; a service node has no actions.
         */
        @Override
        public Action[] getActions(boolean context) {
            if (!(eibReference instanceof ExtDevice)) {
                return super.getActions(context);
            }
            Action remove = new AbstractAction("Remove External Device") {

                public void actionPerformed(ActionEvent e) {
                    if (!NetbeansUtil.showConfirmationDialog("You are shure?", "Remove External Device")) {
                        return;
                    }
                    // The device is removed from the open main project's EIB model. The parent
                    // children (the device list) then recompute their keys, so the node
                    // disappears.
                    ProjectExtDeviceNode.deleteExtDevice((ExtDevice) eibReference);
                    parent.refreshKeys();
                }
            };
            return new Action[]{remove};
        }
    }
}
