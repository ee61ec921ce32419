/*
 * Lists the IR commands of one IR remote as leaf nodes in a NetBeans explorer tree, and gives each
 * node a remove action. IrCommandChildren uses the remote's commands as its keys and builds one
 * IrCommandNode per key. It hands itself to each node as the parent updater, so the remove action
 * can rebuild the list after ProjectIrRemoteNode.deleteIrCommand has taken the command out of the
 * model.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.ir;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.IrRemotesPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.eib.IrCommand;
import com.welrator.eib.IrRemote;
import com.welrator.eib.Project;
import com.welrator.eib.Variable;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

public class IrCommandChildren extends Children.Keys implements NodeUpdater
{
    /**
     * Shared by all command nodes and loaded once, when the class is initialised.
     */
    private static Image image = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_sub_group.png");
    private Project     project;
    private IrRemote    irRemote;

    public IrCommandChildren(IrRemote irRemote,Project project)
    {
        this.project = project;
        this.irRemote = irRemote;

        // Hands the remote and this object to the shared IrRemotesPanel, then fills the keys at
        // once so the list is ready before the tree first expands.
        IrRemotesPanel.getInstance().addNode(irRemote,this);
        refreshKeys();
    }

    @Override
    protected void removeNotify()
    {
        // The platform calls removeNotify when the children are no longer needed; clearing the
        // keys drops the command nodes, and addNotify rebuilds them from the remote.
        setKeys(Collections.EMPTY_SET);
    }

    @Override
    protected void addNotify()
    {
        refreshKeys();
    }

    public void refreshKeys()
    {
        setKeys(NetbeansUtil.array(irRemote.commands()));
    }

    @Override
    protected Node[] createNodes(Object object) 
    {
        IrCommand cmd = (IrCommand)object;
        // Children.LEAF gives commands no children of their own; passing this lets the node's
        // remove action call refreshKeys on this list.
        return new Node[] {new IrCommandNode(Children.LEAF, image, cmd,this)};
    }

    public static class IrCommandNode extends BasicNode
    {
        public IrCommandNode(Children child,Image icon, Object eib, NodeUpdater parent)
        {
            super(child,icon,eib,parent);
        }

        @Override
        public String getDisplayName()
        {
            IrCommand cmd = (IrCommand)eibReference;
            return cmd.getDisplayName();
        }

        /**
         * Override of the update method. Updated the default behavior
         */
        @Override
        public void update()
        {
            super.update();

            IrCommand cmd = (IrCommand)eibReference;
            // A command without a mapped variable has no canvas to refresh, so the refresh is
            // skipped when getVariable returns null.
            Variable  var = cmd.getVariable();

            // Also refresh the canvas in the opened editor...
            if ( var != null )
                NetbeansUtil.refreshOpenedCanvases(var.getId());
        }


        @Override
        public Action[] getActions(boolean context)
        {
            Action remove = new AbstractAction("Remove IR Command")
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Declining the confirmation returns early and leaves the model and the tree
                    // unchanged.
                    if ( !NetbeansUtil.showConfirmationDialog("You are shure?","Remove IR Command") )
                        return;

                    IrCommand cmd = (IrCommand)eibReference;
                    ProjectIrRemoteNode.deleteIrCommand(cmd);

                    /* Update tree */
                    parent.refreshKeys();
                }
            };

            return new Action[] {remove};
        }
    }
}
