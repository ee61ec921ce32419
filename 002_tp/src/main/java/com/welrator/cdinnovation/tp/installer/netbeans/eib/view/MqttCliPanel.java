package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.mqtt.MqttCliChildren;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.mqtt.ProjectMqttCliNode;
import com.welrator.eib.Project;

import org.openide.nodes.Node;

/**
 * The MQTT clients of the active project and their publications and subscriptions. No tab shows
 * it yet.
 */
public class MqttCliPanel extends ProjectTreePanel {

    /**
     * Created on the first getInstance call and kept.
     */
    protected static MqttCliPanel instance;

    public static MqttCliPanel getInstance() {
        if (instance == null) {
            instance = new MqttCliPanel();
        }
        return instance;
    }

    protected Node createRoot(Project project) {
        // The root shows the project, with children built from the same project.
        return new ProjectMqttCliNode(new MqttCliChildren(project), image, project);
    }
}
