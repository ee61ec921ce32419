/*
 * Serves as the root node for a Project's IR remotes, with an action to add a remote and an import
 * action that only shows a message. It also holds the static delete helpers that the remote and
 * command nodes call. Deleting first erases the main project's canvas objects tied to the command
 * ids and their mapped variable ids. It then removes the item from the model, notifies the state
 * listeners and marks the project changed. Adding repeats the input dialog until a unique name is
 * accepted or the dialog is cancelled.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.ir;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateManager;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.MultiInputPane;
import com.welrator.eib.EibDuplicateNameException;
import com.welrator.eib.IrCommand;
import com.welrator.eib.IrRemote;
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

public class ProjectIrRemoteNode extends BasicNode
{
    public ProjectIrRemoteNode(Children child,Image icon, Object eib)
    {
        // The root has no parent updater, so its add action refreshes only its own children.
        super(child,icon,eib,null);
    }

    @Override
    public String getDisplayName()
    {
        Project proj = (Project)eibReference;
        return proj.getDisplayName();
    }

    @Override
    public Action[] getActions(boolean context)
    {
        Action add = new AbstractAction("Add New IR Remote")
        {
            public void actionPerformed(ActionEvent e)
            {
                // Fed back into the dialog so the entries survive a rejected duplicate name.
                String[] results       = new String[] {"",""};
                boolean  errorOccured  = false;

                while ( true )
                {
                    results = MultiInputPane.showMultiInputDialog(WindowManager.getDefault().getMainWindow(),
                                                                  new String[] {"IR-Remote Name","IR-Remote Description"},
                                                                  results,"Add New IR-Remote Control",null,false);

                    if ( results == null )
                        return;

                    // A null description becomes an empty string.
                    IrRemote ir = new IrRemote(results[0],results[1]!=null?results[1]:"");

                    Project  project = (Project)eibReference;
                    try
                    {
                        // A remote whose name already exists raises EibDuplicateNameException; the
                        // catch then reopens the dialog with the entered values.
                        project.addIrRemote(ir);
                        TPProject tpProj =  (TPProject)OpenProjects.getDefault().getMainProject();
                        tpProj.setEibProjectChanged(true);
                    }
                    catch(EibDuplicateNameException e1)
                    {
                        NetbeansUtil.showInformationDialog("IR-Remote Already Exists!\nEntry Ignored !");
                        errorOccured = true;
                        if ( !errorOccured )
                            return;
                        continue;
                    }

                    // The refresh runs before break, so the new remote appears when the children
                    // are a NodeUpdater such as IrRemoteChildren.
                    if ( getChildren() instanceof NodeUpdater )
                        ((NodeUpdater)getChildren()).refreshKeys();
                    break;
                }
            }
        };

        Action importa = new AbstractAction("Import IR Remote")
        {
            public void actionPerformed(ActionEvent e)
            {
                // Shows a message only; the model is not changed.
                NetbeansUtil.showInformationDialog("Sorry! IR-Remote import is not implemented yet!");
            }
        };

        return new Action[] {add,importa};
    }

    //----------------------------------------------------------------------
    //                           IR REMOTE OPERATIONS
    //----------------------------------------------------------------------
    public static void deleteIrRemote(IrRemote ir)
    {
        // A null remote, or no open main project, makes the call do nothing.
        if ( ir == null )
            return;

        TPProject tpProj =  (TPProject)OpenProjects.getDefault().getMainProject();

        if ( tpProj != null )
        {
            Project eibProject = tpProj.getEibProject();
            // Canvas objects are erased while the commands are still reachable through the remote,
            // before the remote is removed from the model.
            Iterator<IrCommand> iter = ir.commands();

            while (iter.hasNext())
            {
                IrCommand  cmd = iter.next();
                Variable   var = cmd.getVariable();

                // erase the IrCommand objects from the eib canvas
                tpProj.deleteAllMDSCanvasObjectsForPeerId(cmd.getId());
                // erase the Variable objects from the eib canvas
                if (var != null)
                    tpProj.deleteAllMDSCanvasObjectsForPeerId(var.getId());
            }
            // delete the IR remote
            eibProject.removeIrRemote(ir);
            // update the state manager
            StateManager.getDefault().notifyStateListeners(tpProj);
            // project becomes dirty
            tpProj.setEibProjectChanged(true);
        }
    }

    public static void deleteIrCommand(IrCommand irc)
    {
        if ( irc == null )
            return;

        // Without a main project nothing is deleted, though the calling node still refreshes its
        // list.
        TPProject tpProj =  (TPProject)OpenProjects.getDefault().getMainProject();

        if ( tpProj != null )
        {
            // Follows the order of deleteIrRemote for a single command: canvas objects for the
            // command id and its variable id go first, then the command is detached from the
            // remote returned by getRemote.
            Variable   var = irc.getVariable();

            // erase the IrCommand objects from the eib canvas
            tpProj.deleteAllMDSCanvasObjectsForPeerId(irc.getId());
            // erase the Variable objects from the eib canvas
            if (var != null)
                tpProj.deleteAllMDSCanvasObjectsForPeerId(var.getId());

            irc.getRemote().removeCommand(irc);
            // update the state manager
            StateManager.getDefault().notifyStateListeners(tpProj);
            // project becomes dirty
            tpProj.setEibProjectChanged(true);

        }
    }
}
