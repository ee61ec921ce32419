/*
 * Builds the tree node for a project's Vantage definitions and gives it one context action, which
 * imports a Vantage definition from a .dc file. The action asks for a name and a description, and
 * repeats the dialog until the name passes its checks. It then lets the user pick a file, parses
 * it with VanXmlParser, names the result after the dialog input and adds it to the EIB project.
 * Two static helpers delete or reimport a definition in the open main project, then notify
 * StateManager listeners and mark the EIB project changed.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.vantage;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateManager;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.ExampleFileFilter;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.MultiInputPane;
import com.welrator.eib.EibDuplicateNameException;
import com.welrator.eib.Project;
import com.welrator.vantage.VanDef;
import com.welrator.vantage.VanUtils;
import com.welrator.vantage.VanXmlParser;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.Children;
import org.openide.windows.WindowManager;
import org.xmlpull.v1.XmlPullParserException;

public class ProjectVantageNode extends BasicNode {

    /**
     * The eib object must be a Project, because getDisplayName and the import action both cast
     * eibReference to it; the null parent means no NodeUpdater sits above this node.
     */
    public ProjectVantageNode(Children child, Image icon, Object eib) {
        super(child, icon, eib, null);
    }

    public String getDisplayName() {
        Project project = (Project) eibReference;
        return project.getDisplayName();
    }

    public Action[] getActions(boolean b) {
        Action importa = new AbstractAction("Import Vantage Project") {

            public void actionPerformed(ActionEvent e) {
                // The last answers are passed back into the dialog on each pass, so a rejected
                // entry reappears for correction instead of being cleared.
                String[] results = {"", ""};
                Project project = (Project) eibReference;
                boolean errorOccured = false;

                // Repeats until the name is non-empty and project.getMqttCli finds nothing under
                // it; the description is never checked.
                do {
                    errorOccured = false;
                    results = MultiInputPane.showMultiInputDialog(
                            WindowManager.getDefault().getMainWindow(),
                            new String[]{"Vantage Name", "Vantage Description"},
                            results, "Import New Vantage Project", null, false);

                    // A null result means the dialog was dismissed, which ends the action before
                    // any file is chosen.
                    if (results == null) {
                        return; // user canceled
                    }

                    if (results[0] == null || results[0].length() == 0) {
                        NetbeansUtil.showInformationDialog("Vantage Name Cannot be Empty!");
                        errorOccured = true;
                    } else if (project.getMqttCli(results[0]) != null) {
                        NetbeansUtil.showInformationDialog("Vantage Already Exists!\nPlease specify another name!");
                        errorOccured = true;
                    }

                } while (errorOccured);

                // Only reached with an accepted name; if this chooser is dismissed, the project
                // stays unchanged and the name is dropped.
                JFileChooser jfc = new JFileChooser();
                jfc.setDialogTitle("Import Vantage from file");

                ExampleFileFilter filter = new ExampleFileFilter();
                filter.addExtension("dc");
                filter.setDescription("Vantage Project.");
                jfc.setFileFilter(filter);

                int result = jfc.showOpenDialog(WindowManager.getDefault().getMainWindow());
                if (result == JFileChooser.APPROVE_OPTION) {
                    if (jfc.getSelectedFile() == null) {
                        return;
                    }
                    // isFile is false for directories and for paths that do not exist, so both end
                    // the action silently.
                    if (jfc.getSelectedFile().isFile() == false) {
                        return;
                    }
                    String fileName = jfc.getSelectedFile().getPath();
                    VanDef def;
                    try {
                        def = VanXmlParser.parseVantageDef(new File(fileName));
                        if (def != null) {
                            // The parsed definition takes the name typed in the dialog, replacing
                            // any name it had, before it is added.
                            def.setName(results[0]);
                            // The main project is flagged as changed only if the add returns
                            // normally; a duplicate name thrown in this block gets its own message
                            // below.
                            project.addVantage(def);
                            ((TPProject) OpenProjects.getDefault().getMainProject()).setEibProjectChanged(true);
                        } else {
                            NetbeansUtil.showInformationDialog("Error importing protocol!");
                        }
                    } catch (FileNotFoundException fnfe) {
                        NetbeansUtil.showInformationDialog("Error importing protocol! " + fnfe.getMessage());
                    } catch (IOException ioe) {
                        NetbeansUtil.showInformationDialog("Error importing protocol! " + ioe.getMessage());
                    } catch (EibDuplicateNameException dne) {
                        NetbeansUtil.showInformationDialog("Vantage Already Exists!");
                    } catch (XmlPullParserException xmle) {
                        NetbeansUtil.showInformationDialog("Error importing protocol! " + xmle.getMessage());
                    }

                    // The refresh runs only when the children support NodeUpdater, and it makes a
                    // newly added definition appear under this node.
                    if (getChildren() instanceof NodeUpdater) {
                        ((NodeUpdater) getChildren()).refreshKeys();
                    }
                }
            }
        };
        return new Action[]{importa};
    }

    /**
     * A null definition, or no open main project, makes this return without effect.
     */
    public static void deleteVantage(VanDef vd) {
        if (vd == null) {
            return;
        }
        TPProject tpProj = (TPProject) OpenProjects.getDefault().getMainProject();
        if (tpProj != null) {
            Project eibProject = tpProj.getEibProject();
            // delete all canvas elements for this vantage
            tpProj.deleteAllMDSCanvasObjectsForPeerId(vd.getId());
            // The canvas objects keyed by the definition's id go first, then the definition
            // itself, and listeners are told only after both are removed.
            eibProject.removeVantage(vd);
            StateManager.getDefault().notifyStateListeners(tpProj);
            tpProj.setEibProjectChanged(true);
        }
    }

    /**
     * Does nothing unless a main project with an EIB project is open; listeners are notified and
     * the project is flagged only after VanUtils.reimport returns.
     */
    public static void reimportVantage(VanDef orig, VanDef newp) {
        TPProject tpProj = (TPProject) OpenProjects.getDefault().getMainProject();
        if (tpProj != null) {
            Project eibProject = tpProj.getEibProject();
            if (eibProject != null) {
                VanUtils.reimport(orig, newp);
                StateManager.getDefault().notifyStateListeners(tpProj);
                tpProj.setEibProjectChanged(true);
            }
        }
    }

}
