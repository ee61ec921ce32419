/*
 * Lists the subscribers and publishers of one MqttCli as leaf nodes under its client node. Keys
 * are gathered with subscribers first and publishers after them. createNodes then picks
 * MqttCliSubNode or MqttCliPubNode by each key's runtime class, and each kind gets its own icon.
 * Both node types redraw open canvases for their variable on update. Each offers one remove action
 * that deletes through ProjectMqttCliNode.deleteMqttCliIO and then calls refreshKeys on this
 * object as its parent.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.mqtt;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.MqttCliPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.eib.MqttCli;
import com.welrator.eib.MqttCliIO;
import com.welrator.eib.MqttCliPub;
import com.welrator.eib.MqttCliSub;
import com.welrator.eib.Project;
import com.welrator.eib.Variable;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

public class MqttCliIOChildren extends Children.Keys implements NodeUpdater {
    /**
     * Icons shared by all publisher nodes (output) and subscriber nodes (input).
     */
    private static Image imageTransmitter =
      Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/output.gif");

    private static Image imageReceiver =
      Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/input.gif");

    private Project project;
    private MqttCli mqttCli;

    /**
     * Registers with the shared MqttCliPanel under the client, not the project, and builds the
     * keys at once.
     */
    public MqttCliIOChildren(MqttCli mqttCli, Project project) {
        this.project = project;
        this.mqttCli = mqttCli;
        MqttCliPanel.getInstance().addNode(mqttCli, this);
        refreshKeys();
    }

    protected void removeNotify() {
        setKeys(Collections.EMPTY_SET);
    }

    protected void addNotify() {
        refreshKeys();
    }

    /**
     * Concatenates both lists into one key array. For example, subscribers s1 and s2 with
     * publisher p1 give the keys s1, s2, p1, so subscribers always come first in the tree.
     */
    public void refreshKeys() {
        Vector<Object> objects = new Vector<Object>();
        Iterator<MqttCliIO> iter = mqttCli.subscribers();
        while(iter.hasNext()) {
            objects.add(iter.next());
        }
        iter = mqttCli.publishers();
        while(iter.hasNext()) {
            objects.add(iter.next());
        }
        setKeys(objects.toArray());
    }

    /**
     * Children.LEAF means these nodes cannot be expanded. A key that is neither a MqttCliSub nor a
     * MqttCliPub gets null, so no node is created for it.
     */
    protected Node[] createNodes(Object object) {
        MqttCliIO scio = (MqttCliIO)object;
        if (scio instanceof MqttCliSub) {
            return new Node[] { new MqttCliSubNode(Children.LEAF, imageReceiver, scio, this) };
        }
        else
        if (scio instanceof MqttCliPub) {
            return new Node[] { new MqttCliPubNode(Children.LEAF, imageTransmitter, scio, this) };
        }
        else
            return null;
    }

    /**
     * Leaf node for one subscriber; it is public so other code can test for this node kind.
     */
    public static class MqttCliSubNode extends BasicNode {
        public MqttCliSubNode(Children child, Image icon, Object eib, NodeUpdater parent) {
            super(child, icon, eib, parent);
        }

        public String getDisplayName() {
            MqttCliIO scio = (MqttCliIO)eibReference;
            return scio.getDisplayName();
        }

        /**
         * After the base update, redraws opened canvases that show the subscriber's variable.
         * Nothing is redrawn when no variable is bound.
         */
        public void update() {
            super.update();
            MqttCliIO scio = (MqttCliIO)eibReference;
            Variable var = scio.getVariable();
            if ( var!=null )
                NetbeansUtil.refreshOpenedCanvases(var.getId());
        }


        public Action[] getActions(boolean context) {
            Action remove = new AbstractAction("Remove Subscriber/Receiver") {
                public void actionPerformed(ActionEvent e) {
                    // If the user does not confirm, the action returns before anything is deleted.
                    if (!NetbeansUtil.showConfirmationDialog("You are shure?","Remove Subscriber/Receiver")) {
                        return;
                    }
                    MqttCliIO scio = (MqttCliIO)eibReference;
                    // deleteMqttCliIO removes canvas objects and the subscriber itself;
                    // refreshKeys on the parent then drops this node.
                    ProjectMqttCliNode.deleteMqttCliIO(scio);
                    parent.refreshKeys();
                }
            };
            return new Action[] { remove };
        }

    }

    /**
     * Publisher counterpart of MqttCliSubNode, with the same display, update and remove behaviour.
     */
    public static class MqttCliPubNode extends BasicNode {
        public MqttCliPubNode(Children child, Image icon, Object eib, NodeUpdater parent) {
            super(child, icon, eib, parent);
        }

        public String getDisplayName() {
            MqttCliIO scio = (MqttCliIO)eibReference;
            return scio.getDisplayName();
        }

        public void update() {
            super.update();
            MqttCliIO scio = (MqttCliIO)eibReference;
            Variable var = scio.getVariable();
            if ( var!=null )
                NetbeansUtil.refreshOpenedCanvases(var.getId());
        }

        /**
         * The single remove action follows the same confirm, delete and refresh steps as the
         * subscriber node.
         */
        public Action[] getActions(boolean context) {
            Action remove = new AbstractAction("Remove Publisher/Transmitter") {
                public void actionPerformed(ActionEvent e) {

                    if (!NetbeansUtil.showConfirmationDialog("You are shure?","Remove Publisher/Transmitter")) {
                        return;
                    }

                    MqttCliIO scio = (MqttCliIO)eibReference;
                    ProjectMqttCliNode.deleteMqttCliIO(scio);
                    parent.refreshKeys();

                }
            };


            return new Action[] { remove };

        }

    }

}
