/*
 * Lists what is attached to one group-address subgroup in the logical view: the device objects
 * linked to it and the virtual devices linked to it, each shown as a leaf node.
 * DeviceSubgroupChildren registers itself in LogicalPanel under its SubGroup, so link actions
 * elsewhere can find it and call refreshKeys. Keys are rebuilt from two sources, the project's
 * link map for the subgroup id and the subgroup's linked virtual devices. createNodes then picks a
 * node class from each key's type. Link nodes can remove their link, and component nodes open the
 * matching page in the main TPProject.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.group;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.LogicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.eib.DeviceObject;
import com.welrator.eib.DeviceObject2SubGroup;
import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.Project;
import com.welrator.eib.SubGroup;
import com.welrator.eib.VDevice;
import com.welrator.eib.ctrl.CtrlComponent;
import com.welrator.eib.ui.UIComponent;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

/**
 * Keys mix DeviceObject2SubGroup links and VDevice entries; createNodes tells them apart by type.
 */
public class DeviceSubgroupChildren extends Children.Keys implements NodeUpdater {

    /**
     * There is one icon per node kind, each loaded once and shared by all instances.
     */
    private static Image image = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_communication_object.png");
    private static Image imageUIComponent = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/linked_ui_component.gif");
    private static Image imageCtrlComponent = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/linked_ctrl_component.gif");


    private SubGroup group;
    private Project project;
    

    public DeviceSubgroupChildren(SubGroup group, Project project) {
        super();
        this.group = group;
        this.project = project;
        // Registration under the SubGroup lets other code find this instance and refresh it after
        // linking a device object to this subgroup.
        LogicalPanel.getInstance().addNode(group, this);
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
        // Links are added before virtual devices, so link nodes are listed first.
        LinkedList keys = new LinkedList();
        
        // A null map means there are no device object links for this subgroup id, and only virtual
        // devices are added.
        HashMap map = project.getDeviceObjectGroups(group.getId());
        
        if (map != null) {
            keys.addAll(map.values());
        }

        Collection linkedObjects = group.getLinkedVDevicesCollection();
        if(linkedObjects != null) 
            keys.addAll(linkedObjects);
        
        setKeys(keys);
    }

    @Override
    protected Node[] createNodes(Object object) {


         // keys are either device object links or linked virtual devices
        if (object instanceof DeviceObject2SubGroup) {
            // The node's eibReference is the linked DeviceObject, and the link itself is kept so
            // Remove Link can find its map entry.
            DeviceObject2SubGroup group = (DeviceObject2SubGroup) object;
            return new Node[]{new DeviceGroupNode(Children.LEAF, image, group.getDeviceObject(), this, group)};
        } else if (object instanceof VDevice) {
            EibVirtualDevice component = ((VDevice)object).getVDevice();

            // UIComponent is checked first; a component of neither kind gets no node, so it stays
            // among the keys but is not shown.
            if (component instanceof UIComponent)
                return new Node[]{new UIComponentGroupNode(Children.LEAF, imageUIComponent, component, this)};
            else if (component instanceof CtrlComponent)
                return new Node[]{new CtrlComponentGroupNode(Children.LEAF, imageCtrlComponent, component, this)};
            else
                return new Node[]{};
        }

        // Any key that is neither a link nor a VDevice also produces no node.
        return new Node[0];
    }

    /**
     * Node for one device object linked to this subgroup; its display name comes from the
     * DeviceObject, not from the link.
     */
    private static class DeviceGroupNode extends BasicNode {

        private DeviceObject2SubGroup link;

        public DeviceGroupNode(Children child, Image icon, Object eibReference, NodeUpdater parent, DeviceObject2SubGroup link) {
            super(child, icon, eibReference, parent);
            this.link = link;
        }

        @Override
        public String getDisplayName() {
            DeviceObject object = (DeviceObject) eibReference;
            return object.getDisplayName();
        }

        @Override
        @SuppressWarnings("unchecked")
        public Action[] getActions(boolean b) {

            Action remove = new AbstractAction("Remove Link") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Reaches the project through the subgroup's main group, then removes the
                    // entry keyed by the device object's id from this subgroup's link map.
                    Project project = link.getSubGroup().getMainGroup().getParent();
                    HashMap map = project.getDeviceObjectGroups(link.getSubGroup().getId());
                    map.remove(link.getDeviceObject().getId());                    

                    ((TPProject) OpenProjects.getDefault().getMainProject()).setEibProjectChanged(true);
                    // refreshKeys rereads getDeviceObjectGroups for the subgroup id, so the
                    // removed link drops out of the keys.
                    parent.refreshKeys();
                }
            };
            return new Action[]{remove};
        }
    }

    private static class UIComponentGroupNode extends BasicNode {

        public UIComponentGroupNode(Children child, Image icon, Object eibReference, NodeUpdater parent) {
            super(child, icon, eibReference, parent);
        }

        @Override
        public String getDisplayName() {
            UIComponent object = (UIComponent) eibReference;
            try {
                // getDevName can throw RemoteException; the node then shows "unknown name" instead
                // of failing.
                return object.getDevName();
            } catch (java.rmi.RemoteException e) {
                e.printStackTrace();
                return new String("unknown name");
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public Action[] getActions(boolean b) {

            // Both actions pass the component's virtual peer id to the main project; if reading it
            // throws RemoteException, the action ends with nothing opened.
            Action openTPPage = new AbstractAction("Open UI Project Page") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    TPProject tpProject = (TPProject) OpenProjects.getDefault().getMainProject();
                    UIComponent object = (UIComponent)eibReference;
                    try {
                        tpProject.openTPPageForPeerId(object.getVirtualPeerId());
                    } catch(java.rmi.RemoteException re) {
                    }
                }
            };

            Action openMDSPage = new AbstractAction("Open Controller Project Page") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    TPProject tpProject = (TPProject) OpenProjects.getDefault().getMainProject();
                    UIComponent object = (UIComponent)eibReference;
                    try {
                        tpProject.openMDSPageForPeerId(object.getVirtualPeerId());
                    } catch(java.rmi.RemoteException re) {
                    }

                }                
            };

            

            return new Action[]{openTPPage, openMDSPage};
        }
    }

    /**
     * Node for a linked controller component; unlike the UI node, it reads the name without a
     * RemoteException handler and opens the controller page with getId rather than a peer id.
     */
    private static class CtrlComponentGroupNode extends BasicNode {

        public CtrlComponentGroupNode(Children child, Image icon, Object eibReference, NodeUpdater parent) {
            super(child, icon, eibReference, parent);
        }

        @Override
        public String getDisplayName() {
          EibVirtualDevice object = (EibVirtualDevice) eibReference;
          return object.getDevName();
        }

        @Override
        @SuppressWarnings("unchecked")
        public Action[] getActions(boolean b) {

            Action openMDSPage = new AbstractAction("Open Controller Project Page") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    TPProject tpProject = (TPProject) OpenProjects.getDefault().getMainProject();
                    EibVirtualDevice object = (EibVirtualDevice)eibReference;
                    tpProject.openMDSPageForPeerId(object.getId());
                }
            };

            return new Action[]{openMDSPage};
        }
    }
}
