package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.extdevice;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateManager;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.MultiInputPane;
import com.welrator.eib.EibDuplicateNameException;
import com.welrator.eib.ExtDevice;
import com.welrator.eib.ExtDeviceGlobalCache;
import com.welrator.eib.ExtDeviceIPSocket;
import com.welrator.eib.ExtDeviceSer2Net;
import com.welrator.eib.ExtServiceSer2Net;
import com.welrator.eib.ExtServiceTCPClient;
import com.welrator.eib.Project;

import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.Children;
import org.openide.windows.WindowManager;

/**
 * Root node for a project's external devices; it has no parent updater.
 */
public class ProjectExtDeviceNode extends BasicNode {

    public ProjectExtDeviceNode(Children child, Image icon, Object eib) {
        // The root has no updater above it.
        super(child, icon, eib, null);
    }

    @Override
    public String getDisplayName() {
        return ((Project) eibReference).getDisplayName();
    }

    @Override
    public Action[] getActions(boolean context) {
        // The label of each action also picks the device class in AddAction.
        return new Action[]{new AddAction("IP Socket"), new AddAction("Ser2Net"), new AddAction("GlobalCache")};
    }

    /**
     * Adds a device of one kind with its service (the device is listed through its services):
     * a TCP client for an IP socket device or a GlobalCache gateway, a serial line for Ser2Net.
     * A duplicate name shows a message and the dialog again with the previous input.
     */
    private class AddAction extends AbstractAction {

        private String kind;

        AddAction(String kind) {
            super("Add New " + kind + " Device");
            this.kind = kind;
        }

        public void actionPerformed(ActionEvent e) {
            // Both fields start empty. After a duplicate name the dialog shows the last input
            // again.
            String[] results = {"", ""};
            while (true) {
                results = MultiInputPane.showMultiInputDialog(WindowManager.getDefault().getMainWindow(),
                        new String[]{kind + " Device Name", kind + " Device Description"}, results,
                        "Add New " + kind + " Device", null, false);
                // Null means the dialog was cancelled.
                if (results == null) {
                    return;
                }
                // A null description becomes empty; the name is passed on as it came.
                String descr = results[1] != null ? results[1] : "";
                // The kind label picks the class. "Ser2Net" and "GlobalCache" have their own
                // classes; any other label, such as "IP Socket", gives an ExtDeviceIPSocket.
                ExtDevice device = kind.equals("Ser2Net") ? new ExtDeviceSer2Net(results[0], descr)
                        : kind.equals("GlobalCache") ? new ExtDeviceGlobalCache(results[0], descr) : new ExtDeviceIPSocket(results[0], descr);
                try {
                    // The service is added before addExtDevice, so the project never holds this
                    // device without its service.
                    device.addService(kind.equals("Ser2Net") ? new ExtServiceSer2Net("Serial", "") : new ExtServiceTCPClient("TCP", ""));
                    ((Project) eibReference).addExtDevice(device);
                    // The device is added even without an open main project; only the changed mark
                    // needs one.
                    TPProject tpProj = (TPProject) OpenProjects.getDefault().getMainProject();
                    if (tpProj != null) {
                        tpProj.setEibProjectChanged(true);
                    }
                } catch (EibDuplicateNameException e1) {
                    NetbeansUtil.showInformationDialog("External Device Already Exists!\nEntry Ignored !");
                    // Only a duplicate name loops back to the dialog. Other exceptions leave the
                    // action.
                    continue;
                }
                // The tree is refreshed only when the children can update themselves.
                if (getChildren() instanceof NodeUpdater) {
                    ((NodeUpdater) getChildren()).refreshKeys();
                }
                return;
            }
        }
    }

    /**
     * Removes a device and its services from the main project, then tells the state listeners
     * and marks the project changed. A null device or no open main project does nothing.
     */
    public static void deleteExtDevice(ExtDevice device) {
        if (device == null) {
            return;
        }
        TPProject tpProj = (TPProject) OpenProjects.getDefault().getMainProject();
        if (tpProj != null) {
            tpProj.getEibProject().removeExtDevice(device);
            StateManager.getDefault().notifyStateListeners(tpProj);
            tpProj.setEibProjectChanged(true);
        }
    }
}
