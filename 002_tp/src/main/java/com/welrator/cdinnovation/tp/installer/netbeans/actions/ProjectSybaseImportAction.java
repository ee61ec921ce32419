/*
 * Imports a project from an ETS Sybase database into the EIB project of the main TP project.
 * actionPerformed opens ProjectSybaseImportActionDialog and reads from it the EIB project to fill,
 * plus the database executable and file. It opens a JDBC connection through SybaseImport, loads
 * the database contents into the chosen project, and merges that project into the current EIB
 * project. It then marks the TP project changed and re-activates the six EIB view panels. Once the
 * connection exists, a finally block closes it on every exit.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.actions;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.ExtDevicesPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.IrRemotesPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.LogicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.PhysicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.SerialCommPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.VariablesPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.eib.Merge;
import com.welrator.eib.Project;
import com.welrator.eib.SybaseImport;

import java.sql.Connection;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.loaders.DataObject;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.WindowManager;

public final class ProjectSybaseImportAction extends LookupSensitiveAction {

    private static final Logger log                 = Logger.getLogger(ProjectSybaseImportAction.class);

    public ProjectSybaseImportAction() {
        this( new ImageIcon( Utilities.loadImage( "com/welrator/cdinnovation/tp/installer/netbeans/icons/sybaseImport.gif" )), 
              NbBundle.getMessage(ProjectSybaseImportAction.class, "CTL_TPImportSybase" ) );
    }

    /** Creates a new instance of ProjectSybaseImportAction */
    public ProjectSybaseImportAction( Icon icon, String name) {
        super( icon, null, new Class[] { DataObject.class } );
        this.setDisplayName( name );
    }
    
    protected void actionPerformed( Lookup context ) {
        
        log.info( "actionPerformed()" );
        
        // The selections are read from the dialog right after its constructor returns, so all user
        // input must be complete by then.
        ProjectSybaseImportActionDialog importDialog = new ProjectSybaseImportActionDialog( WindowManager.getDefault().getMainWindow() );
        org.netbeans.api.project.Project mainPrj = OpenProjects.getDefault().getMainProject();
        TPProject curTPProject = mainPrj instanceof TPProject ? (TPProject) mainPrj : null;
        
        // If no project selected => abort
        if ( (curTPProject==null) ||
             (importDialog.getSelectedProject()==null) ) {
            // A main project that is not a TPProject, or no project chosen in the dialog, ends the
            // action without any message.
            return;
        }
        
        Project selectedEibProject = importDialog.getSelectedProject();
        Project curEibProject = curTPProject.getEibProject();
        
        SybaseImport sybaseImport = new SybaseImport();
        
        Connection conn = null;
        
        try {
            // create connection to database
            conn = SybaseImport.getSybaseConnection(importDialog.getSybaseExeFile(), importDialog.getSybaseDbFile());
            
            // A null connection is reported and the method returns; the finally block then has
            // nothing to close.
            if (conn==null) {
                log.error("Unable to create connection to the database!");
                NetbeansUtil.showInformationDialog("Unable to create database connection! Check parameters ant try again!");
                return;
            }
            log.debug("Connection is created!");

            // Fills the selected project from the database and then merges it into the current
            // one, and marks the project changed, as the ETS4 import does.
            sybaseImport.loadProject(conn, selectedEibProject);
            Merge.mergeProject( selectedEibProject, curEibProject );
            curTPProject.setEibProjectChanged( true );

            // The views are refreshed using the main project that was merged into.
            LogicalPanel.getInstance().projectActivated( curTPProject );
            PhysicalPanel.getInstance().projectActivated( curTPProject );
            VariablesPanel.getInstance().projectActivated( curTPProject );
            ExtDevicesPanel.getInstance().projectActivated( curTPProject );
            IrRemotesPanel.getInstance().projectActivated( curTPProject );
            // The success path shows no dialog; the refreshed panels are its only visible result.
            SerialCommPanel.getInstance().projectActivated( curTPProject );

        } catch (Exception e) {
            // Any Exception from connecting, loading or merging is logged and shown to the user.
            // Errors that are not Exceptions are not caught here and pass on after the finally
            // block closes the connection.
            log.error("Error during importing ETS DB", e);
            NetbeansUtil.showInformationDialog("Error during importing ETS DB! Error:" + e.getMessage());
            return;
        } finally {
            try {
                if (conn!=null) {
                    // Failures while closing are swallowed, so they cannot replace the normal
                    // return or an exception that is already being handled.
                    conn.close();
                }
            } catch (Exception e) {}
        }
    }
    
    protected boolean asynchronous() {
        return false;
    }
    
    public HelpCtx getHelpCtx () {
        return HelpCtx.DEFAULT_HELP;
    }
    
    protected void refresh( Lookup context ) {
        org.netbeans.api.project.Project prj = OpenProjects.getDefault().getMainProject();
        // Enabled for any open main project; whether it is a TPProject is checked only in
        // actionPerformed.
        setEnabled( (prj!=null) );
    } 
         
}
