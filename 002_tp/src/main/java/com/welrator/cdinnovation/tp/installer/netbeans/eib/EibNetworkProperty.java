/*
 * Keeps a stored copy of a network device in step with property edits: the inherited reflective
 * write changes the value first, then the whole device object is stored in the user preferences
 * node of the DevicePanel package under the key "device".
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.obj.NetworkDevice;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.DevicePanel;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.PrefObj;

import java.util.prefs.Preferences;

public class EibNetworkProperty extends EibReflectionProperty {

    /**
     * Object stored under the "device" preference key after every setValue call, even when the
     * inherited write skipped the change.
     */
    protected NetworkDevice device;

    public EibNetworkProperty(String id, Class valueType, String displayName, String description, String method, Object instance, BasicNode node, TPProject project, NetworkDevice device) {
        super(id, valueType, displayName, description, method, instance, node, project);
        this.device = device;
    }

    @Override
    public void setValue(Object object) {
        super.setValue(object);
        //after setValue the device object holds the new data,
        //then the stored device has to be updated
        Preferences pref = Preferences.userNodeForPackage(DevicePanel.class);
        // If storing throws, the exception is dropped and the changed flag is not set here.
        try {
            PrefObj.putObject(pref, "device", device);
            project.setEibProjectChanged(true);
        } catch (Exception ex) {
        }

    }
}
