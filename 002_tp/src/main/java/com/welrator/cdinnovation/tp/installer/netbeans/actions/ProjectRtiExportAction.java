/*
 * Exports the main open project's KNX data as an RTI driver file chosen by the user. The action
 * stays enabled while any main project is open, but the export runs only when that project is a
 * TPProject with a loaded EIB project. A save dialog picks the target file, which is passed to
 * RtiExport, and the outcome is shown in an information dialog.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.actions;

import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.ExampleFileFilter;
import com.welrator.eib.Project;
import com.welrator.eib.rtiexport.RtiExport;

import java.io.File;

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

public final class ProjectRtiExportAction extends  LookupSensitiveAction {
    
    public ProjectRtiExportAction() {
        this(new ImageIcon(
                Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/rtiExport.gif")
        ),
                NbBundle.getMessage(ProjectEts4ImportAction.class, "CTL_TPExportRTI"));
    }
    
    public ProjectRtiExportAction(Icon icon, String name) {
        super(icon, null, new Class[] {DataObject.class});
        setDisplayName(name);
    }
    
    @Override
    protected void actionPerformed(Lookup context) {
        
        log.info("actionPerformed()");
        
        //Testing if there is a project open
        org.netbeans.api.project.Project mainPrj = OpenProjects.getDefault().getMainProject();
        // A main project of any other type, or none at all, becomes null here, so both cases get
        // the same message below.
        TPProject curTPProject = mainPrj instanceof TPProject ? (TPProject) mainPrj : null;
        if ((curTPProject == null) || (curTPProject.getEibProject() == null)) {
            NetbeansUtil.showInformationDialog("Unable to Export RTI Driver! Please select Current project first!");
            return;
        }
        
        JFileChooser jfc = new JFileChooser();
        jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
    
        ExampleFileFilter filter = new ExampleFileFilter();
        filter.addExtension("rtidriver");
        filter.setDescription("RTI Drivers");
        jfc.setFileFilter(filter);
        
        jfc.setDialogTitle ("Export RTI KNX Driver");
        
        int result = jfc.showSaveDialog(WindowManager.getDefault().getMainWindow());

        
        if ((result ==  JFileChooser.APPROVE_OPTION) &&
                (jfc.getSelectedFile() != null)) {
                        
            Project curEibProject = curTPProject.getEibProject();

            String fileName = jfc.getSelectedFile().getPath();
            // The extension is added only when the path has no dot at all, so "drv" becomes
            // "drv.rtidriver" while "drv.xml" is kept as typed.
            if (!(fileName.endsWith(".rtidriver")) && (fileName.indexOf('.') < 0)) {
                fileName = fileName + ".rtidriver";
            }

            try {
                RtiExport exp = new RtiExport();	
                // A false return and a thrown error are reported separately: the first gives a
                // plain failure message, the second adds the error text.
                if (exp.export(curEibProject, new File(fileName))) {
                    NetbeansUtil.showInformationDialog("RTI KNX Driver is exported!");
                } else {
                    NetbeansUtil.showInformationDialog("Unable to export RTI Driver!");
                }
            } catch (Throwable t) {
			    log.error("Unable to export RTI Driver: " + t.getMessage(), t);
                NetbeansUtil.showInformationDialog("Unable to export RTI Driver! " + t.getMessage());
            }
        }
    }
    
    protected boolean asynchronous() {
        return false;
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    @Override
    protected void refresh(Lookup context) {
        org.netbeans.api.project.Project prj = OpenProjects.getDefault().getMainProject();
        // Only the presence of a main project is checked here, so actionPerformed must still
        // verify its type and its EIB project.
        setEnabled(prj != null);
    }    
    
    private static final Logger log = Logger.getLogger(ProjectRtiExportAction.class);
   

}
