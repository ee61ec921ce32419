package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.extdevice;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.eib.Project;

import java.awt.Image;

import org.openide.nodes.Children;

/**
 * Root node for a project's external devices; it has no parent updater.
 */
public class ProjectExtDeviceNode extends BasicNode {

    public ProjectExtDeviceNode(Children child, Image icon, Object eib) {
        super(child, icon, eib, null);
    }

    @Override
    public String getDisplayName() {
        return ((Project) eibReference).getDisplayName();
    }
}
