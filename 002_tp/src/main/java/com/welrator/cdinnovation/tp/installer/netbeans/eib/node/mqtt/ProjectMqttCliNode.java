/*
 * Root node of the MQTT client tree for a Project. Its two actions create an empty MqttCli or
 * import one from an .xmqtt file under a name the user chooses. The static deleteMqttCli and
 * deleteMqttCliIO helpers are called from the client and subscriber/publisher nodes. They first
 * delete the canvas objects tied to each item's id and to its variable's id. Then they remove the
 * item from the model, notify the StateManager listeners and mark the main TPProject as changed.
 * Both helpers act only when OpenProjects has a main project.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.mqtt;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateManager;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.ExampleFileFilter;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.MultiInputPane;
import com.welrator.eib.EibDuplicateNameException;
import com.welrator.eib.MqttCli;
import com.welrator.eib.MqttCliExp;
import com.welrator.eib.MqttCliIO;
import com.welrator.eib.MqttCliPub;
import com.welrator.eib.MqttCliSub;
import com.welrator.eib.Project;
import com.welrator.eib.Variable;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.Children;
import org.openide.windows.WindowManager;

public class ProjectMqttCliNode extends BasicNode {

    public ProjectMqttCliNode(Children child, Image icon, Object eib) {
        // Passes null as parent, since no NodeUpdater sits above this root.
        super(child, icon, eib, null);
    }

    public String getDisplayName() {
        Project project = (Project)eibReference;
        return project.getDisplayName();
    }

    public Action[] getActions(boolean context) {

        // Creates a client from a name and a description. When addMqttCli reports a duplicate
        // name, a message is shown and the dialog reopens with the previous entries.
        Action add = new AbstractAction("Add New MQTT-Client Protocol")
        {
            public void actionPerformed(ActionEvent e) {
               String results[] = { "", "" };
               boolean errorOccured = false;
               do {
                   results = MultiInputPane.showMultiInputDialog(
                                 WindowManager.getDefault().getMainWindow(),
                                 new String[] { "MQTT-Client Name", "MQTT-Client Description" }, results,
                                 "Add New MQTT-Client Protocol", null, false);

                   // A null result means the dialog was cancelled, so the action ends with nothing
                   // added.
                   if (results==null) {
                       return;
                   }

                   // Okay create the new MQTT-Client Protocol
                   MqttCli mc = new MqttCli(results[0], (results[1]!=null ? results[1] : ""));
                   Project project = (Project)eibReference;
                   try
                   {
                       project.addMqttCli(mc);
                       ((TPProject)OpenProjects.getDefault().getMainProject()).
                        setEibProjectChanged(true);
                   }
                   catch (EibDuplicateNameException e1) {
                    NetbeansUtil.showInformationDialog("MQTT-Client Already Exists!\nEntry Ignored !");
                    errorOccured = true;
                    continue;
                   }

                   // Rebuilds this node's children so the new client appears in the tree.
                   if (getChildren() instanceof NodeUpdater) {
                       ((NodeUpdater)getChildren()).refreshKeys();
                   }
                   return;
               }
               while(errorOccured);
            }
        };

        // Works in two phases: a dialog loop that settles a usable name, then a file chooser for
        // the exported definition.
        Action importa = new AbstractAction("Import MQTT-Client Protocol") {
            public void actionPerformed(ActionEvent e) {

               String results[] = { "", "" };
               Project project = (Project)eibReference;
               boolean errorOccured = false;
               do {
                   // The flag is reset on each pass, so a valid name entered after an error ends
                   // the loop.
                   errorOccured = false;
                   results = MultiInputPane.showMultiInputDialog(
                                 WindowManager.getDefault().getMainWindow(),
                                 new String[] { "MQTT-Client Name", "MQTT-Client Description" }, results,
                                 "Import New MQTT-Client Protocol", null, false);

                   if (results==null) {
                       return;
                   }

                   // Check if name is already regitered
                   if (results[0]==null || results[0].length()==0) {
                       NetbeansUtil.showInformationDialog("MQTT-Client Name Cannot be Empty!");
                       errorOccured = true;
                   }
                   else
                   if (project.getMqttCli(results[0])!=null) {
                       NetbeansUtil.showInformationDialog("MQTT-Client Already Exists!\nPlease specify another name!");
                       errorOccured = true;
                   }

               }
               while(errorOccured);

                JFileChooser jfc = new JFileChooser();
                jfc.setDialogTitle("Import MQTT-Client from file");
                ExampleFileFilter filter = new ExampleFileFilter();
                filter.addExtension("xmqtt");
                filter.setDescription("MQTT-Client XML Definition.");
                jfc.setFileFilter(filter);
                int result = jfc.showOpenDialog(WindowManager.getDefault().getMainWindow());
                // isFile() rejects directories and paths that do not exist, so only an existing
                // regular file is loaded.
                if ( result==JFileChooser.APPROVE_OPTION && jfc.getSelectedFile()!=null &&
                     jfc.getSelectedFile().isFile()) {
                    String fileName = jfc.getSelectedFile().getPath();
                    try {
                        // A null result from load is reported as a generic import error instead of
                        // an exception.
                        MqttCliExp exp = MqttCliExp.load(fileName);
                        if (exp!=null) {
                            MqttCli mc = new MqttCli(results[0], exp);
                            // The description typed in the dialog replaces the one set by the
                            // constructor only if it is non-empty.
                            if (results[1]!=null && results[1].length()>0) {
                                mc.setDescr(results[1]);
                            }
                            // MQTT-Client is ready to be added
                            project.addMqttCli(mc);
                            ((TPProject)OpenProjects.getDefault().getMainProject()).
                                setEibProjectChanged(true);
                        }
                        else {
                            NetbeansUtil.showInformationDialog("Error importing protocol!");
                        }
                    } catch (FileNotFoundException fnfe) {
                        NetbeansUtil.showInformationDialog("Error importing protocol! "+fnfe.getMessage());
                    }
                    catch (IOException ioe) {
                        NetbeansUtil.showInformationDialog("Error importing protocol! "+ioe.getMessage());
                    }
                    catch (EibDuplicateNameException e1) {
                        NetbeansUtil.showInformationDialog("MQTT-Client Already Exists!");
                    }

                    // The refresh runs after every approved file, whether the import succeeded or
                    // not.
                    if (getChildren() instanceof NodeUpdater) {
                        ((NodeUpdater)getChildren()).refreshKeys();
                    }
                }

            }
        };

        return new Action[] { add, importa };

    }

    //
    // Deletes the canvas objects related to this MQTT-Client protocol and removes it from the project
    //
    public static void deleteMqttCli(MqttCli mc) {
        // A null client is ignored.
        if (mc==null)
            return;
        TPProject tpProj = (TPProject)OpenProjects.getDefault().getMainProject();
        if (tpProj!=null) {
                Project eibProject = tpProj.getEibProject();
                // Removes Canvas Objects for publishers and their variables
                Iterator<MqttCliIO> iter = mc.publishers();
                while(iter.hasNext()) {
                    MqttCliIO io = iter.next();
                    Variable var = io.getVariable();
                    tpProj.deleteAllMDSCanvasObjectsForPeerId(io.getId());
                    if ( var!=null ) {
                        tpProj.deleteAllMDSCanvasObjectsForPeerId(var.getId());
                    }
                }

                // Removes Canvas Objects for subscribers and their variables
                iter = mc.subscribers();
                while(iter.hasNext()) {
                    MqttCliIO io = iter.next();
                    Variable var = io.getVariable();
                    tpProj.deleteAllMDSCanvasObjectsForPeerId(io.getId());
                    if ( var!=null ) {
                        tpProj.deleteAllMDSCanvasObjectsForPeerId(var.getId());
                    }
                }

                // The model removal comes only after all canvas objects are gone. Listeners are
                // notified and the project is flagged once, at the end.
                eibProject.removeMqttCli(mc);
                StateManager.getDefault().notifyStateListeners(tpProj);
                tpProj.setEibProjectChanged(true);
        }
    }

    /**
     * Removes the canvas objects of one subscriber or publisher and its variable, then takes it
     * out of its owning MqttCli.
     */
    public static void deleteMqttCliIO(MqttCliIO mcio) {
        if (mcio==null)
            return;
        TPProject tpProj = (TPProject)OpenProjects.getDefault().getMainProject();
        if (tpProj!=null) {
                // Removes corresponding canvas objects
                Variable var = mcio.getVariable();
                tpProj.deleteAllMDSCanvasObjectsForPeerId(mcio.getId());
                if ( var!=null ) {
                    tpProj.deleteAllMDSCanvasObjectsForPeerId(var.getId());
                }
                // Removes from MQTT-Client Protocol
                if ( mcio instanceof MqttCliPub ) {
                    mcio.getMqttCli().removePublisher((MqttCliPub)mcio);
                }
                if ( mcio instanceof MqttCliSub ) {
                    mcio.getMqttCli().removeSubscriber((MqttCliSub)mcio);
                }
                StateManager.getDefault().notifyStateListeners(tpProj);
                tpProj.setEibProjectChanged(true);
        }
    }

}
