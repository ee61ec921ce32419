/*
 * Shows a page data object as a leaf node and passes rename and delete on to the main open
 * project. setName accepts only names made of letters, digits, '-' and '_', renames through the
 * superclass, then tells the project the new and old names; destroy notifies the project before
 * the superclass removes the object. Both cast the main project to TPProject.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.loader.node;

import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.TPDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;

import org.apache.log4j.Logger;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.actions.OpenAction;
import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;

public class TPDataNode extends org.openide.loaders.DataNode {
	protected static final Logger log = Logger.getLogger(TPDataNode.class);

	protected TPDataObject dataObject;

	public static String ICON_URL = "com/welrator/cdinnovation/tp/installer/netbeans/icons/tpDataNode.gif";

    /**
     * Used with matches(), so the whole name must fit: 'page-1' and 'Page_2' pass, 'my page' fails
     * on the space, and an empty name fails because of the +.
     */
    protected static final Pattern pageNamePattern = Pattern.compile("([a-zA-Z0-9-_])+");

    public TPDataNode( TPDataObject obj) {
        super(obj, org.openide.nodes.Children.LEAF);
        this.setIconBaseWithExtension(ICON_URL);
        dataObject = obj;
    } // constructor

    @Override
	public Action getPreferredAction() {
        return SystemAction.get(OpenAction.class);
    } // getPreferredAction()

    @Override
	public Node.Cookie getCookie( Class aClass) {
	    return super.getCookie( aClass);
    }

    @Override
    public void setName( final String _name, final boolean rename) throws IllegalArgumentException
    {
        System.gc();
        System.runFinalization();
        Matcher m = pageNamePattern.matcher( _name);
        if( m.matches())
        {
            System.out.println("TPDataNode.setName( '" +_name +"' ) is called! Match!");
            // Captured before the rename so the project can be told both names afterwards.
            String oldName = this.getName();
            try {
                super.setName( _name, rename);
            } catch( IllegalArgumentException iae) {
                System.out.println("TPDataNode.setName( '" +_name +"', rename=" +rename +" ) Illegal Argument Exception!");
                throw iae;
            } catch( Throwable th) {
                System.out.println("TPDataNode.setName( '" +_name +"', rename=" +rename +" ) Exception: " +th.getMessage());
                th.printStackTrace();
                throw new IllegalArgumentException( "Cannot rename!");
            }
            // Reached only after a successful rename; a main project that is not a TPProject makes
            // this cast throw ClassCastException.
            TPProject project = (TPProject)OpenProjects.getDefault().getMainProject();
            project.toBeRenamed( dataObject, _name, oldName);
        }
        else {
            System.out.println("TPDataNode.setName( '" +_name +"', rename=" +rename +" ) is called! Not Match!");
            Thread.dumpStack();
            // A rejected name shows a warning dialog and then throws, leaving the node name
            // unchanged.
            DialogDisplayer.getDefault().notify(
                new NotifyDescriptor.Message("Unable to rename page to '" +_name +"'! The following symbols are only allowed: 'a'-'z';'A'-'Z';'_';'-'!", NotifyDescriptor.WARNING_MESSAGE));
            throw new IllegalArgumentException( "Invalid Name!");
        }
    }

    @Override
    public void destroy() throws IOException
    {
        TPProject project = (TPProject)OpenProjects.getDefault().getMainProject();
        // The project is notified before the superclass deletes, so it is told even if the
        // deletion then fails.
        project.toBeDeleted( dataObject);
        super.destroy();
    }
} // class TPDataNode
