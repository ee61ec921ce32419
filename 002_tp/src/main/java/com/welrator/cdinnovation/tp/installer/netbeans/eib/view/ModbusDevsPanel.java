package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.modbus.ModbusChildren;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.modbus.ProjectModbusNode;
import com.welrator.eib.Project;

import org.openide.nodes.Node;

/**
 * The Modbus devices of the active project (devices, their sections, configuration and exports).
 * No tab shows it yet.
 */
public class ModbusDevsPanel extends ProjectTreePanel {

    /**
     * Created on the first getInstance call and kept.
     */
    protected static ModbusDevsPanel instance;

    public static ModbusDevsPanel getInstance() {
        if (instance == null) {
            instance = new ModbusDevsPanel();
        }
        return instance;
    }

    protected Node createRoot(Project project) {
        // The root shows the project, with children built from the same project and the panel's
        // shared icon.
        return new ProjectModbusNode(new ModbusChildren(project), image, project);
    }
}
