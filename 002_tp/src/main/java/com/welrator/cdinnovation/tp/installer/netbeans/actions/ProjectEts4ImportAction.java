/*
 * Imports an ETS4 .knxproj file chosen by the user into the EIB project of the main TP project.
 * actionPerformed checks that the main project is a TPProject that holds an EIB project, then asks
 * for a file. Ets4Import loads an installation from that file and builds a separate EIB project,
 * which is merged into the current one. The project is then marked changed and the six EIB view
 * panels are re-activated. Each outcome is reported in an information dialog, and any Throwable is
 * logged and shown instead of being passed on.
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
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.ExampleFileFilter;
import com.welrator.eib.Merge;
import com.welrator.eib.Project;
import com.welrator.eib.ets4.Ets4Import;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

import org.apache.log4j.Logger;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.loaders.DataObject;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.WindowManager;

public final class ProjectEts4ImportAction extends LookupSensitiveAction {

    private static final Logger log                 = Logger.getLogger(ProjectEts4ImportAction.class);

    public ProjectEts4ImportAction() {
        // The no-argument constructor loads its icon image from the classpath and its label from
        // the bundle key CTL_TPImportEts4, then delegates to the two-argument constructor.
        this( new ImageIcon( Utilities.loadImage( "com/welrator/cdinnovation/tp/installer/netbeans/icons/sybaseImport.gif" )), 
              NbBundle.getMessage(ProjectEts4ImportAction.class, "CTL_TPImportEts4" ) );
    }

    /** Creates a new instance of ProjectEts4ImportAction */
    public ProjectEts4ImportAction( Icon icon, String name) {
        super( icon, null, new Class[] { DataObject.class } );
        this.setDisplayName( name );
    }
    
    protected void actionPerformed( Lookup context ) {
        
        log.info( "actionPerformed()" );
        
        // A main project that is not a TPProject is treated as if no project were found.
        org.netbeans.api.project.Project mainPrj = OpenProjects.getDefault().getMainProject();
        TPProject curTPProject = mainPrj instanceof TPProject ? (TPProject) mainPrj : null;
        
        // If no project selected => abort
        if ( (curTPProject==null) ||
             (curTPProject.getEibProject()==null) ) {
            // refresh enables the action for any open main project, so this dialog is where a main
            // project that is not a TPProject, or one without an EIB project, is turned away.
            NetbeansUtil.showInformationDialog("Unable to Import ETS4 Project! Please select Current project first!" );
            return;
        }
        
        JFileChooser jfc = new JFileChooser();
        jfc.setFileSelectionMode( JFileChooser.FILES_ONLY );
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension( "knxproj" );
        filter.setDescription("KNX ETS4 Projects");
        jfc.setFileFilter(filter);
        int result = jfc.showDialog(  WindowManager.getDefault().getMainWindow(), "Select ETS4 Project to import" );
        // Cancelling or closing the chooser, or choosing something that is not an existing regular
        // file, ends the action silently, with no dialog.
        if ( (result!=JFileChooser.APPROVE_OPTION) || (jfc.getSelectedFile()==null) || (!jfc.getSelectedFile().isFile()) ) {
            return;
        }
        
        Project selectedEibProject = null;
        Project curEibProject = curTPProject.getEibProject();
        
        Ets4Import ets4 = null;
        
        try {
            ets4 = new Ets4Import( jfc.getSelectedFile() );
            
            // When loadInstallation returns false, nothing is built or merged, the current EIB
            // project is left as it was, and the failure dialog below is shown.
            if ( ets4.loadInstallation( 0 ) ) {
                
                // create EIB project structure
                selectedEibProject = ets4.createEibProject();
            
                // The imported project is merged into curEibProject, which remains the project
                // held by the TPProject; selectedEibProject is a local value that is dropped after
                // this method.
                Merge.mergeProject( selectedEibProject, curEibProject );
            
                // set dirty flag to save changes to the project
                curTPProject.setEibProjectChanged( true );
            
                // The views are refreshed using the main project that was merged into.
                LogicalPanel.getInstance().projectActivated( curTPProject );
                PhysicalPanel.getInstance().projectActivated( curTPProject );
                VariablesPanel.getInstance().projectActivated( curTPProject );
                ExtDevicesPanel.getInstance().projectActivated( curTPProject );
                IrRemotesPanel.getInstance().projectActivated( curTPProject );
                SerialCommPanel.getInstance().projectActivated( curTPProject );
            
                 // The return keeps the success path from also reaching the failure dialog below.
                 NetbeansUtil.showInformationDialog("ETS4 Project is imported!" );
                 return;
            }
             NetbeansUtil.showInformationDialog("Unable import ETS4 Project!" );
        } catch (Throwable t) {
            // Catching Throwable also covers errors raised while reading the file, building the
            // project or merging. The message is logged with its stack trace and shown to the
            // user.
            log.error( "Unable to import ETS4 project: " + t.getMessage(), t );
            NetbeansUtil.showInformationDialog("Unable import ETS4 Project! " + t.getMessage() );
        }
    }
    
    protected boolean asynchronous() {
        return false;
    }
    
    public HelpCtx getHelpCtx () {
        return HelpCtx.DEFAULT_HELP;
    }
    
    /**
     * Enablement depends only on whether a main project is open; the type and EIB project checks
     * happen only when the action runs.
     */
    protected void refresh( Lookup context ) {
        org.netbeans.api.project.Project prj = OpenProjects.getDefault().getMainProject();
        setEnabled( (prj!=null) );
    } 
         
}
