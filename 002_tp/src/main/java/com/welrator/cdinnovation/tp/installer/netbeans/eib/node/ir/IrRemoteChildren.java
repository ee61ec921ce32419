/*
 * Builds the IR-remote level of the explorer tree for one Project: each IR remote becomes a node
 * whose children are an IrCommandChildren listing that remote's commands. IrRemoteChildren takes
 * the project's remotes as keys and creates one IrRemoteNode per key, passing itself as the parent
 * updater. Each node can remove its remote, through ProjectIrRemoteNode.deleteIrRemote followed by
 * a refresh of this list. It can also add a command, after which the node's own command list is
 * refreshed. Updating a node refreshes the open canvases of every variable in the remote's
 * namespace.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.ir;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.IrRemotesPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.MultiInputPane;
import com.welrator.eib.EibDuplicateNameException;
import com.welrator.eib.IrCommand;
import com.welrator.eib.IrRemote;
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
import org.openide.windows.WindowManager;

public class IrRemoteChildren extends Children.Keys implements NodeUpdater
{
    private static Image image = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_main_group.png");
    private Project     project;

    public IrRemoteChildren(Project project)
    {
        this.project = project;

        // Hands the project and this object to the shared IrRemotesPanel before loading the keys.
        IrRemotesPanel.getInstance().addNode(project,this);
        refreshKeys();
    }

    @Override
    protected void removeNotify()
    {
        // Clearing the keys when the platform releases the children drops the remote nodes;
        // addNotify reloads them from the project.
        setKeys(Collections.EMPTY_SET);
    }

    @Override
    protected void addNotify()
    {
        refreshKeys();
    }

    public void refreshKeys()
    {
        // The project yields an iterator, so its remotes are copied into a list and then into the
        // key array; with no remotes the key set is empty and the tree shows no children.
        Iterator<IrRemote> iter = project.getIrRemotes();
        ArrayList<IrRemote> result = new ArrayList();

        while (iter.hasNext())
        {
            IrRemote n = iter.next();
            result.add(n);
        }
        setKeys(result.toArray(new Object[result.size()]));
    }

    @Override
    protected Node[] createNodes(Object object)
    {
        IrRemote ir = (IrRemote)object;
        // Each new remote node gets its own IrCommandChildren, whose constructor registers with
        // the panel and loads that remote's commands.
        return new Node[] {new IrRemoteNode(new IrCommandChildren(ir,project), image,ir,this)};
    }

    //----------------------------------------------------------------------
    //                              NODE
    //----------------------------------------------------------------------
    private static class IrRemoteNode extends BasicNode
    {
        public IrRemoteNode(Children child,Image icon, Object eib, NodeUpdater parent)
        {
            super(child,icon,eib,parent);
        }

        @Override
        public String getDisplayName()
        {
            IrRemote ir = (IrRemote)eibReference;
            return ir.getDisplayName();
        }

        /**
         * The Ir remote node has as child the IrCommandChildren node, and each
         * IrCommand is possibly mapped to a variable. On this update, all children
         * variables canvas will be refresh
         */
        @Override
        public void update()
        {
            super.update();

            // iterate through the namespace to get the variables. someone may not declared (not used)
            IrRemote  ir = (IrRemote)eibReference;
            // Walks every variable in the remote's namespace rather than each command's variable;
            // a remote without a namespace skips the canvas refresh.
            Namespace ns = ir.getNamespace();

            // Also refresh the canvas in the opened editor...
            if ( ns != null )
            {
                Iterator<Variable> iter = ns.variables();
                while ( iter.hasNext() )
                {
                    NetbeansUtil.refreshOpenedCanvases(iter.next().getId());
                }
            }
        }

        @Override
        public Action[] getActions(boolean context)
        {
            Action remove = new AbstractAction("Remove IR Remote")
            {
                public void actionPerformed(ActionEvent e)
                {
                    if ( !NetbeansUtil.showConfirmationDialog("You are shure?","Remove IR Remote") )
                        return;

                    IrRemote ir = (IrRemote)eibReference;
                    // deleteIrRemote clears the canvas objects, removes the model entry and sets
                    // the dirty flag; the refresh that follows drops the node from the parent
                    // list.
                    ProjectIrRemoteNode.deleteIrRemote(ir);

                    /* Update tree */
                    parent.refreshKeys();

                }
            };

            Action add = new AbstractAction("Add IR Command")
            {
                public void actionPerformed(ActionEvent e)
                {
                    IrRemote ir = (IrRemote)eibReference;
                    boolean  errorOccured  = false;
                    // Starts empty and is fed back into the dialog, so after a duplicate name the
                    // user sees the entries just typed and can edit them.
                    String[] results       = new String[] {"",""};

                    while ( true )
                    {
                        results = MultiInputPane.showMultiInputDialog(WindowManager.getDefault().getMainWindow(),
                                                                      new String[] {"IR-Command Name","IR-Command Description"},
                                                                      results,
                                                                      "Add New IR Command to Remote",null,false);

                        // A null result means the dialog was cancelled; nothing is added.
                        if ( results == null )
                            return;

                        // A null description becomes an empty string; the name is passed as
                        // entered.
                        IrCommand cmd = new IrCommand(results[0],results[1]!=null?results[1]:"");
                        try
                        {
                            ir.addCommand(cmd);
                            TPProject tpProj =  (TPProject)OpenProjects.getDefault().getMainProject();
                            // Only a successful add marks the main project as changed.
                            tpProj.setEibProjectChanged(true);
                        }
                        catch(EibDuplicateNameException e1)
                        {
                            // A duplicate name leaves the remote unchanged and the loop goes round
                            // again, reopening the dialog with the same entries; for example, a
                            // second command named Power is refused and the dialog shows Power
                            // again.
                            NetbeansUtil.showInformationDialog("IR-Command Already Exists!\nEntry Ignored !");
                            errorOccured = true;
                            if ( !errorOccured )
                                return;
                            continue;
                        }
                        break;
                    }

                    // For nodes built by IrRemoteChildren.createNodes the children are an
                    // IrCommandChildren, which implements NodeUpdater, so the new command appears
                    // in this node's list.
                    if ( getChildren() instanceof NodeUpdater )
                        ((NodeUpdater)getChildren()).refreshKeys();
                }
            };

            return new Action[] {remove, add};
        }
    }
}
