/*
 * Supplies the leaf nodes under a namespace node, one for each variable in the namespace, and
 * registers itself with the VariablesPanel singleton under that namespace. Keys are rebuilt from
 * namespace.variables() on construction, when the tree attaches the children and after each node
 * action; they are cleared on detach. The nested VariableNode offers two actions, removing the
 * variable through ProjectVariableNode.deleteVariable or clearing its initial value, and each then
 * refreshes the parent list.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.variable;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.VariablesPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.eib.Namespace;
import com.welrator.eib.Project;
import com.welrator.eib.Variable;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

/**
 * This class build up the Namespace Node Children, it will be called when new node
 * being expanded
 *
 *
 */
public class VariableChildren extends Children.Keys implements NodeUpdater {

    /**
     * Loaded once and shared by every variable node.
     */
    private static Image image = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_sub_group.png");

    /**
     * Parent
     */
    private Project project;
    /**
     * Its variables are the source of the keys.
     */
    private Namespace namespace;

    /**
     * Creates a new instance of the variable children
     * @param namespace
     * @param project
     */
    public VariableChildren(Namespace namespace, Project project) {
        this.project = project;
        this.namespace = namespace;
        // Registers this updater with the VariablesPanel singleton under its namespace, then fills
        // the keys at once.
        VariablesPanel.getInstance().addNode(namespace, this);
        refreshKeys();
    }

    @Override
    protected void removeNotify() {
        // Dropping all keys on detach releases the variable nodes until addNotify rebuilds them.
        setKeys(Collections.EMPTY_SET);
    }

    @Override
    protected void addNotify() {
        refreshKeys();
    }

     @Override
    public void refreshKeys() {
        // Unlike namespaces, every variable becomes a key; nothing is filtered out.
        setKeys(NetbeansUtil.array(namespace.variables()));
     }

    @Override
    protected Node[] createNodes(Object object) {
        Variable var = (Variable) object;
        // Variables have no children, so each node is a leaf with no expand handle.
        return new Node[]{new VariableNode(Children.LEAF, image, var, this)};
    }

    public static class VariableNode extends BasicNode {

        public VariableNode(Children child, Image icon, Object eib, NodeUpdater parent) {
            super(child, icon, eib, parent);
        }

        @Override
        public String getDisplayName() {
            Variable var = (Variable) eibReference;
            return var.getDisplayName();
        }

        @Override
        public Action[] getActions(boolean b) {
            Action remove = new AbstractAction("Remove Variable") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    Variable var = (Variable) eibReference;
                    ProjectVariableNode.deleteVariable(var);
                    // Rebuilds the namespace's keys so the removed variable's node is dropped.
                    parent.refreshKeys();
                }
            };

            Action clearInitValue = new AbstractAction("Clear Initial Value") {

                @Override
                public void actionPerformed(ActionEvent e) {
                    Variable var = (Variable) eibReference;
                    // Turns off send-on-startup along with nulling the initial value, so both are
                    // cleared together.
                    var.setSendOnStartup(false);
                    var.setInitValue(null);
                    TPProject tpProj = (TPProject) OpenProjects.getDefault().getMainProject();
                    if (tpProj != null) {
                        tpProj.setEibProjectChanged(true);
                    }
                    // Rebuilds the namespace's variable list after the change.
                    parent.refreshKeys();
                }
            };

            return new Action[]{remove, clearInitValue};
        }
    }
}
