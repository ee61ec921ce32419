/*
 * Builds the tree branch that lists a project's MQTT clients. MqttCliChildren turns each MqttCli
 * of the Project into a MqttCliNode, and each of those nodes gets its own MqttCliIOChildren to
 * list its subscribers and publishers. Keys are rebuilt from the model in the constructor, on
 * addNotify, and whenever a node calls refreshKeys through NodeUpdater after an edit. They are
 * cleared on removeNotify. Each client node offers four actions: remove the client, add a
 * subscriber, add a publisher, or export it to an .xmqtt file. Successful adds and removals mark
 * the main TPProject as changed, and edits refresh the affected children so the tree follows the
 * model.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.mqtt;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.MqttCliPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.ExampleFileFilter;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.MultiInputPane;
import com.welrator.eib.EibDuplicateNameException;
import com.welrator.eib.MqttCli;
import com.welrator.eib.MqttCliExp;
import com.welrator.eib.MqttCliPub;
import com.welrator.eib.MqttCliSub;
import com.welrator.eib.Namespace;
import com.welrator.eib.Project;
import com.welrator.eib.Variable;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;
import org.openide.windows.WindowManager;

public class MqttCliChildren extends Children.Keys implements NodeUpdater {
    /**
     * One icon, loaded once and shared by every client node this class creates.
     */
    private static Image image =
      Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_main_group.png");

    /**
     * The model whose MQTT clients are listed; it is read again on every refreshKeys call, so the
     * keys always reflect its current contents.
     */
    private Project project;

    /**
     * Hands the project and this object to the shared MqttCliPanel instance, then fills the keys
     * at once so the client nodes exist before the branch is first expanded.
     */
    public MqttCliChildren(Project project) {
        this.project = project;
        MqttCliPanel.getInstance().addNode(project, this);
        refreshKeys();
    }

    /**
     * Dropping all keys when the branch is no longer in use lets the child nodes go; addNotify
     * rebuilds them from the model when the branch is shown again.
     */
    protected void removeNotify() {
        setKeys(Collections.EMPTY_SET);
    }

    protected void addNotify() {
        refreshKeys();
    }

    /**
     * Copies the project's iterator into a list because setKeys needs an array or collection. Keys
     * keep the iterator's order, and a project with no clients yields an empty key set and so no
     * child nodes. Children.Keys reuses the existing node for a key that was already present, so
     * only added or removed clients change the tree.
     */
    public void refreshKeys() {
        Iterator<MqttCli> iter = project.getMqttClis();
        ArrayList result = new ArrayList();
        while(iter.hasNext()) {
            MqttCli n = iter.next();
            result.add(n);
        }
        setKeys(result.toArray(new Object[result.size()]));
    }

    /**
     * Every key is a MqttCli. Its node gets a fresh MqttCliIOChildren for its subscribers and
     * publishers, and this object as its NodeUpdater parent so the remove action can refresh this
     * list.
     */
    protected Node[] createNodes(Object object) {
        MqttCli mc = (MqttCli)object;
        return new Node[] { new MqttCliNode(new MqttCliIOChildren(mc, project), image, mc, this) };
    }

    /**
     * Tree node for one MQTT client; the name shown comes from the client's own display name.
     */
    private static class MqttCliNode extends BasicNode {
        public MqttCliNode(Children child, Image icon, Object eib, NodeUpdater parent) {
            super(child, icon, eib, parent);
        }

        public String getDisplayName() {
            MqttCli mc = (MqttCli)eibReference;
            return mc.getDisplayName();
        }

        /**
         * Calls the base update first and then redraws any opened canvas for each variable in the
         * client's namespace. A client without a namespace redraws nothing.
         */
        public void update() {
            super.update();
            // Refresh the canvas (if opened) for the namespace of this MQTT Client
            MqttCli mc = (MqttCli)eibReference;
            Namespace ns = mc.getNamespace();
            if (ns!=null) {
                Iterator<Variable> iter = ns.variables();
                while(iter.hasNext()) {
                    NetbeansUtil.refreshOpenedCanvases(iter.next().getId());
                }
            }
        }

        /**
         * Builds four new actions on every call. The array order is the order in which they are
         * offered.
         */
        public Action[] getActions(boolean context) {
            Action remove = new AbstractAction("Remove MQTT-Client Protocol") {
                public void actionPerformed(ActionEvent e) {
                    //
                    // Confirm that she/he really wants to remove this protocol...
                    //
                    if (!NetbeansUtil.showConfirmationDialog("You are shure?","Remove MQTT-Client Protocol")) {
                        return;
                    }
                    MqttCli mqttCli = (MqttCli)eibReference;
                    // ProjectMqttCliNode.deleteMqttCli clears the related canvas objects and
                    // removes the client from the project; refreshing the parent afterwards drops
                    // this node from the tree.
                    ProjectMqttCliNode.deleteMqttCli(mqttCli);
                    parent.refreshKeys();
                }
            };

            Action addReceiver = new AbstractAction("Add Subscriber/Receiver") {
                public void actionPerformed(ActionEvent e) {
                    MqttCli mqttCli = (MqttCli)eibReference;
                    // The two slots hold the name and the description. The array returned by each
                    // attempt is passed back to the dialog on a retry.
                    String results[] = { "", "" };
                    boolean errorOccured = false;
                    // Repeats the dialog after an invalid or duplicate name. It leaves only when a
                    // subscriber is added or the dialog returns null on cancel.
                    do {
                        results = MultiInputPane.showMultiInputDialog(
                                WindowManager.getDefault().getMainWindow(),
                                new String[] { "Subscriber Name", "Subscriber Description" }, results,
                                "Add New Subscriber to MQTT-Client Protocol", null, false);

                        if (results == null) {
                            return;
                        }
                        //
                        // Check if Receiver is valid
                        //
                        if (Variable.isNameValid(results[0])) {
                            // A null description is stored as an empty string.
                            MqttCliSub cmd = new MqttCliSub(results[0], (results[1]!=null ? results[1] : ""));
                            try {
                                // A duplicate name throws before the project is flagged, so a
                                // rejected entry leaves the changed flag untouched and the loop
                                // starts over.
                                mqttCli.addSubscriber(cmd);
                                ((TPProject)OpenProjects.getDefault().getMainProject()).
                                    setEibProjectChanged(true);
                            }
                            catch (EibDuplicateNameException e1) {
                                NetbeansUtil.showInformationDialog("Subscriber/Receiver Already Exists!\nEntry Ignored !");
                                errorOccured = true;
                                continue;
                            }
                            // Refreshes this node's own children, not the client list, so the new
                            // subscriber appears under this client.
                            if (MqttCliNode.this.getChildren() instanceof NodeUpdater) {
                                ((NodeUpdater)MqttCliNode.this.getChildren()).refreshKeys();
                            }
                            return;
                        }
                        else {
                            NetbeansUtil.showInformationDialog("Invalid Subscriber/Receiver Name!\nEntry Ignored!\nName must contains only valid characters [_A-Za-z0-9]!");
                            errorOccured = true;
                        }

                    } while (errorOccured);
                }
            };


            // Same flow as the subscriber action, but it creates a MqttCliPub and adds it as a
            // publisher.
            Action addTransmitter = new AbstractAction("Add Publisher/Transmitter") {
                public void actionPerformed(ActionEvent e) {
                    MqttCli mqttCli = (MqttCli)eibReference;
                    String results[] = { "", "" };
                    boolean errorOccured = false;
                    do {
                        results = MultiInputPane.showMultiInputDialog(
                                WindowManager.getDefault().getMainWindow(),
                                new String[] { "Publisher Name", "Publisher Description" }, results,
                                "Add New Publisher to MQTT-Client Protocol", null, false);

                        if (results == null) {
                            return;
                        }
                        //
                        // Check if transmitter is valid
                        //
                        if (Variable.isNameValid(results[0])) {
                            // As with subscribers, a null description becomes an empty string.
                            MqttCliPub cmd = new MqttCliPub(results[0], (results[1]!=null ? results[1] : ""));
                            try {
                                mqttCli.addPublisher(cmd);
                                ((TPProject)OpenProjects.getDefault().getMainProject()).
                                    setEibProjectChanged(true);
                            }
                            catch (EibDuplicateNameException e1) {
                                NetbeansUtil.showInformationDialog("Publisher/Transmitter Already Exists!\nEntry Ignored !");
                                errorOccured = true;
                                continue;
                            }
                            // Refreshes the subscriber/publisher list under this client so the new
                            // publisher shows up.
                            if (MqttCliNode.this.getChildren() instanceof NodeUpdater) {
                                ((NodeUpdater)MqttCliNode.this.getChildren()).refreshKeys();
                            }
                            return;
                        }
                        else {
                            NetbeansUtil.showInformationDialog("Invalid Publisher/Transmitter Name!\nEntry Ignored!\nName must contains only valid characters [_A-Za-z0-9]!");
                            errorOccured = true;
                        }

                    } while (errorOccured);

                }
            };


            // Writes the client's MqttCliExp to a file the user picks.
            Action exportProtocol = new AbstractAction("Export Mqtt-Client Protocol") {
                public void actionPerformed(ActionEvent e) {
                    JFileChooser jfc = new JFileChooser();
                    jfc.setDialogTitle("Export MQTT-Client Protocol to file");
                    ExampleFileFilter filter = new ExampleFileFilter();
                    filter.addExtension("xmqtt");
                    filter.setDescription("MQTT-Client XML Definition.");
                    jfc.setFileFilter(filter);
                    int result = jfc.showSaveDialog(WindowManager.getDefault().getMainWindow());
                    // Nothing is written unless the user approves and a file is selected.
                    if ( result==JFileChooser.APPROVE_OPTION && jfc.getSelectedFile()!=null ) {
                        MqttCli mc = (MqttCli)eibReference;
                        MqttCliExp exp = mc.getMqttCliExp();
                        String fileName = jfc.getSelectedFile().getPath();
                        // The .xmqtt suffix is added only when the path contains no dot. For
                        // example, /tmp/cli becomes /tmp/cli.xmqtt, while a chosen name such as
                        // cli.xml is kept as typed.
                        if (fileName.indexOf('.')<0) {
                            fileName = fileName + ".xmqtt";
                        }
                        // Save failures are shown in a dialog with the exception message and are
                        // not passed on. FileNotFoundException is caught first, but both cases
                        // show the same text.
                        try {
                            exp.save(fileName);
                        } catch (FileNotFoundException fnfe) {
                            NetbeansUtil.showInformationDialog("Error exporting protocol! "+fnfe.getMessage());
                        } catch (IOException ioe) {
                            NetbeansUtil.showInformationDialog("Error exporting protocol! "+ioe.getMessage());
                        }
                    }

                }
            };

            return new Action[] { remove, addReceiver, addTransmitter, exportProtocol };

        }
    }

}
