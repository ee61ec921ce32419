/*
 * Supplies the children of an EIB project node in the NetBeans tree: one namespace node for each
 * namespace that is not hidden, each with its own VariableChildren so that expanding it lists its
 * variables. The instance registers with the LogicalPanel singleton when built, and it rebuilds
 * its keys from the project when constructed, when the tree attaches it, and whenever refreshKeys
 * is called. Keys are cleared when the tree detaches it. The nested namespace node offers two
 * actions: remove the namespace through ProjectVariableNode.deleteNamespace, or add a variable
 * through a dialog that repeats until the entry is accepted.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.variable;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.LogicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.MultiInputPane;
import com.welrator.eib.EibDuplicateNameException;
import com.welrator.eib.Namespace;
import com.welrator.eib.Project;
import com.welrator.eib.Variable;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

/**
 * This class build up the Project Node Children, it will be called when new node
 * being expanded
 *
 *
 */
public class NamespaceChildren extends Children.Keys implements NodeUpdater {

    /**
     * Loaded once for the class and shared by every namespace node created here.
     */
    private static Image image = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_main_group.png");

    /**
     * Parent 
     */
    private Project project;

    /**
     * Creates a new instance of the namespace children
     * @param project
     */
    public NamespaceChildren(Project project) {
        this.project = project;
        // Registers this updater with the LogicalPanel singleton under its project, then fills the
        // keys at once so the first expansion already has entries.
        LogicalPanel.getInstance().addNode(project, this);
        refreshKeys();
    }

    @Override
    protected void removeNotify() {
        // Dropping all keys on detach releases the namespace nodes; addNotify rebuilds them from
        // the project.
        setKeys(Collections.EMPTY_SET);
    }

    @Override
    protected void addNotify() {
        refreshKeys();
    }

    @Override
    public void refreshKeys() {
        // Keeps the project's iteration order and skips hidden namespaces; for example A, B
        // (hidden), C gives keys [A, C], and a project with no namespaces gives no keys.
        Iterator<Namespace> iter = project.getNamespaces();
        ArrayList<Namespace> result = new ArrayList<Namespace>();
        while (iter.hasNext()) {
            Namespace n = iter.next();
            if (n.isHidden()) {
                continue;
            }
            result.add(n);
        }
        // The Namespace objects themselves are the keys, so createNodes receives a Namespace.
        setKeys(result.toArray(new Object[result.size()]));
    }

    @Override
    protected Node[] createNodes(Object object) {
        final Namespace namespace = (Namespace) object;
        // Each namespace node gets its own VariableChildren and receives this instance as its
        // parent updater, so its remove action can rebuild this list.
        return new Node[]{new NamespaceNode(new VariableChildren(namespace, project), image, namespace, this)};
    }

    private static class NamespaceNode extends BasicNode {

        public NamespaceNode(Children child, Image icon, Object eib, NodeUpdater parent) {
            super(child, icon, eib, parent);
        }

        @Override
        public String getDisplayName() {
            // eibReference is the Namespace given to the constructor in createNodes.
            Namespace namespace = (Namespace) eibReference;
            return namespace.getDisplayName();
        }

        @Override
        public Action[] getActions(boolean b) {
            Action remove = new AbstractAction("Remove Namespace") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    Namespace namespace = (Namespace) eibReference;
                    ProjectVariableNode.deleteNamespace(namespace);
                    // Rebuilds the parent's keys from the project so the deleted namespace's node
                    // is dropped.
                    parent.refreshKeys();
                }
            };

            Action addVariable = new AbstractAction("Add New Variable") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    Namespace namespace = (Namespace) eibReference;
                    // The dialog starts with two empty fields; on a retry the previous entries are
                    // passed back so the user can correct them.
                    String[] results = new String[]{"", ""};

                    boolean errorOccured = false;
                    // Loops until a valid, unique name is added or the dialog is cancelled (null
                    // result); errorOccured is never reset, so success leaves only through the
                    // break.
                    do {
                        results = MultiInputPane.showMultiInputDialog(null, new String[]{"Variable Name", "Variable Description"}, results, "Add New Variable", null, false);
                        if (results == null) {
                            return;
                        }

                        // Only the name is checked; the description is taken as entered.
                        if (Variable.isNameValid(results[0])) {
                            Variable var = new Variable(results[0], results[1]);
                            // The main open project is marked changed only after addVariable
                            // succeeds.
                            try {
                                namespace.addVariable(var);

                                ((TPProject) OpenProjects.getDefault().getMainProject()).setEibProjectChanged(true);
                            } catch (EibDuplicateNameException e1) {
                                NetbeansUtil.showInformationDialog("Variable Already Exists!\nEntry Ignored !");
                                errorOccured = true;
                                // In a do-while, continue jumps to the condition, which is now
                                // true, so the dialog reopens with the same entries.
                                continue;
                            }

                            // Refreshes this node's own VariableChildren so the new variable
                            // appears; the refresh is skipped if the children are not a
                            // NodeUpdater.
                            if (getChildren() instanceof NodeUpdater) {
                                ((NodeUpdater) getChildren()).refreshKeys();
                            }

                            // Needed because errorOccured may still be true from an earlier failed
                            // attempt.
                            break;
                        } else {
                            NetbeansUtil.showInformationDialog("Invalid Variable Name!\nEntry Ignored!\nName must contains only valid characters [_A-Za-z0-9]!");
                            // Setting the flag makes the loop reopen the dialog with the rejected
                            // entries.
                            errorOccured = true;
                        }
                    } while (errorOccured);
                }
            };
            return new Action[]{remove, addVariable};
        }
    }
}
