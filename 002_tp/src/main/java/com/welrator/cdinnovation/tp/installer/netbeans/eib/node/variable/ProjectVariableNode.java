/*
 * Acts as the root tree node for an EIB project's variables, shown under the project's display
 * name, with one action that adds a namespace through a dialog that repeats until the entry is
 * accepted. It also holds the static deleteVariable and deleteNamespace helpers called by the
 * remove actions of the namespace and variable nodes. Those helpers detach the model objects and
 * then clean up the main open TPProject if there is one: canvas objects keyed by the variable id,
 * macro loads and load definitions that consume the variable, the state listeners and the
 * project's changed flag.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.variable;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateManager;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.MultiInputPane;
import com.welrator.eib.EibDuplicateNameException;
import com.welrator.eib.LoadDef;
import com.welrator.eib.Namespace;
import com.welrator.eib.Project;
import com.welrator.eib.Variable;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.Children;
import org.openide.windows.WindowManager;

public class ProjectVariableNode extends BasicNode {

    public ProjectVariableNode(Children child, Image icon, Object eib) {
        // Passes no parent updater; this node's action refreshes its own children instead.
        super(child, icon, eib, null);
    }

    @Override
    public String getDisplayName() {
        Project project = (Project) eibReference;
        return project.getDisplayName();
    }

    @Override
    public Action[] getActions(boolean b) {
        Action add = new AbstractAction("Add New Variables Namespace") {

            @Override
            public void actionPerformed(ActionEvent e) {
                String[] results = new String[]{"", ""};

                boolean errorOccured = false;
                do {
                    // Parented to the main window; on a retry the last entries are shown again so
                    // the user can correct them.
                    results = MultiInputPane.showMultiInputDialog(WindowManager.getDefault().getMainWindow(), new String[]{"Namespace Name", "Namespace Description"}, results,
                                "Add New Variables Namespace" , null, false);
                    if (results == null) {
                        return;
                    }

                    if (Variable.isNameValid(results[0])) {
                        // Namespace names use the same validity rule as variable names; a null
                        // description becomes an empty string.
                        Namespace namespace = new Namespace(results[0], (results[1] != null)?results[1]:"");
                        Project project = (Project) eibReference;
                        try {
                            project.addNamespace(namespace);

                            TPProject tpProj = (TPProject) OpenProjects.getDefault().getMainProject();
                            // The changed flag is set only when a main project is open.
                            if (tpProj != null) {
                                tpProj.setEibProjectChanged(true);
                            }
                        } catch (EibDuplicateNameException e1) {
                            NetbeansUtil.showInformationDialog("Variables Namespace Already Exists!\nEntry Ignored !");
                            errorOccured = true;
                            // continue jumps to the loop condition, now true, so the dialog
                            // reopens with the same entries.
                            continue;
                        }

                        // Refreshes the namespace list under this node so the new namespace shows,
                        // provided the children are a NodeUpdater.
                        if (getChildren() instanceof NodeUpdater) {
                            ((NodeUpdater) getChildren()).refreshKeys();
                        }
                        // Exits on success even if errorOccured is still true from an earlier
                        // attempt.
                        break;
                    } else {
                        NetbeansUtil.showInformationDialog("Invalid Namespace Name!\nEntry Ignored!\nName must contains only valid characters [_A-Za-z0-9]!");
                        // Invalid names set the flag so the dialog is shown again.
                        errorOccured = true;
                    }
                } while (errorOccured);
            }
        };



        return new Action[]{add};
    }

    /**
     * A utility method to delete Variable together with the corresponding Tp Canvas Objects
     * @param var
     */
    public static void deleteVariable(Variable var) {
        // The variable always leaves its namespace; the cleanup below runs only when a main
        // project is open.
        var.getNamespace().removeVariable(var);

        TPProject tpProj = (TPProject) OpenProjects.getDefault().getMainProject();
        if (tpProj != null) {
            // Removes every canvas object whose peer id is this variable's id.
            tpProj.deleteAllMDSCanvasObjectsForPeerId(var.getId());

            Project eibProject = tpProj.getEibProject();
            if (eibProject != null) {
                // set dirty flag
                tpProj.setEibProjectChanged(true);

                // Looks up the load definition that consumes this variable, if any; state
                // listeners are notified only when one was found and removed.
                LoadDef loadDef = eibProject.getLoadDefByConsumer(var);
                if (loadDef != null) {
                    tpProj.removeAllMacroLoads(loadDef);
                    // after removing all macro loads then really need to remove the loaddef
                    eibProject.removeLoadDef(loadDef);
                    StateManager.getDefault().notifyStateListeners(tpProj);
                }
            }
        }
    }

    /**
     * A utility method to delete Namespace together with the corresponding variables
     * and the corresponding Tp Canvas Objects
     * @param ns
     */
    public static void deleteNamespace(Namespace ns) {

        TPProject tpProj = (TPProject) OpenProjects.getDefault().getMainProject();
        // A null iterator counts as no variables; each variable is removed through the iterator
        // while walking the namespace, not through deleteVariable.
        Iterator iter = ns.variables();
        while (iter != null && iter.hasNext()) {
            Variable var = (Variable) iter.next();

            iter.remove();

            // Does the same per-variable cleanup as deleteVariable, but leaves the notification
            // and the changed flag for one call after the loop.
            if (tpProj != null) {
                tpProj.deleteAllMDSCanvasObjectsForPeerId(var.getId());

                Project eibProject = tpProj.getEibProject();
                if (eibProject != null) {
                    LoadDef loadDef = eibProject.getLoadDefByConsumer(var);
                    if (loadDef != null) {
                        tpProj.removeAllMacroLoads(loadDef);
                        // after removing all macro loads then really need to remove the loaddef
                        eibProject.removeLoadDef(loadDef);
                    }
                }
            }
        }

        // The namespace is detached from its project only if it reports one.
        Project prj = ns.getProject();
        if (prj != null) {
            prj.removeNamespace(ns);
        }

        if (tpProj != null) {
            // Runs once after all variables are handled, and only with a main project open.
            StateManager.getDefault().notifyStateListeners(tpProj);
            tpProj.setEibProjectChanged(true);
        }
    }
}
