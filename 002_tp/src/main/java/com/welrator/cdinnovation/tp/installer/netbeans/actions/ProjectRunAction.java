/*
 * Starts the main project in run mode inside the IDE. After the user confirms, actionPerformed
 * saves the project as a zipped file and loads it into a DeviceProject. It attaches the output
 * window and a rotating CSV runtime log as loggers, starts the project, shows it in the
 * ObjectCanvasFrameAWT window at its start page and starts the shell server. While that frame is
 * visible the action returns early, and refresh keeps it disabled.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.actions;

import com.welrator.cdinnovation.tp.installer.netbeans.windows.OutputTopComponent;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.DeviceProject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.MainFrame;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.awt.ObjectCanvasFrameAWT;
import com.welrator.eib.RtLog;
import com.welrator.eib.RtLogFileRotateDate;
import com.welrator.splash.Splash;

import java.awt.Color;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.loaders.DataObject;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;

/**
 * Project running action
 * 
 */
public final class ProjectRunAction extends LookupSensitiveAction {

    private static final Logger log                 = Logger.getLogger(ProjectRunAction.class);
    
    public ProjectRunAction() {
        this( new ImageIcon( Utilities.loadImage( "com/welrator/cdinnovation/tp/installer/netbeans/icons/start.gif" ) ), 
              NbBundle.getMessage(ProjectRunAction.class, "CTL_TPRun" ) );
    }

    /** Creates a new instance of ProjectRunAction */
    public ProjectRunAction( Icon icon, String name) {
        super( icon, null, new Class[] { DataObject.class } );
        this.setDisplayName( name );
    }

    /**
     * Static, so it is shared by all instances and created only on the first run; later runs
     * attach the same log object instead of building a new one.
     */
    private static RtLog rtLog = null;

    protected void actionPerformed( Lookup context ) {

        //get instance if MaestroDesigner Frame and check whether its already visible. If so, do nothing.
        if( (ObjectCanvasFrameAWT.getInstance() != null) && (ObjectCanvasFrameAWT.getInstance().isVisible()) ){
            return;
        }

        //show confirmation window asking if the user wants to save the current project before running the app.
        NotifyDescriptor.Confirmation desc = new NotifyDescriptor.Confirmation ("The system have to save the project before activating run mode, do you want to save the project now",
                                                                               NotifyDescriptor.OK_CANCEL_OPTION);
        // Only the Cancel answer stops here; OK goes on to save and run.
        if ( DialogDisplayer.getDefault().notify(desc) == NotifyDescriptor.CANCEL_OPTION ){
            return;
        }

        ObjectCanvasFrameAWT.UNDECORATED = false; //Run objectcanvas frame normally, not undecorated/fullscreen/etc..

        //save the current project
        File file = ProjectZipAction.getZippedProject(false);
        
        // When getZippedProject yields null, nothing is loaded or started and no message is shown.
        if ( file!=null ){
            DeviceProject project = new DeviceProject();

            try{
                project.loadProject( file.getPath(), null );
                if (rtLog==null) {
                    // The rotation flags are set only when the log is first created; later runs
                    // reuse this already configured instance.
                    rtLog = new RtLogFileRotateDate( null, "MaestroDesigner-", "-RtLog.csv", 8, 4194304L );
                    ((RtLogFileRotateDate)rtLog).setRotateOnClear( true );
                    ((RtLogFileRotateDate)rtLog).setRotateOnStart( true );
                }
                
                // Both loggers are attached before start(true). The output window is cleared and
                // stamped with a marker message in between, so messages from start-up appear after
                // that marker.
                project.attachRtLogger( OutputTopComponent.getDefault() );
                project.attachRtLogger( rtLog );
                
                OutputTopComponent.getDefault().clearQueueNow();
                OutputTopComponent.getDefault().appendMessage("Runtime Logger is initialized!", Color.RED, true, false, false);
                
                log.debug( "Starting project " + project );
                project.start(true);
            } catch (Throwable e){
                log.error("Error starting: " + e.getMessage(), e);
                Splash.disposeSplash();
                DialogDisplayer.getDefault().notify( new NotifyDescriptor.Message( "Error starting: " + e.getMessage(), NotifyDescriptor.ERROR_MESSAGE ) );
                return;
            }
            Splash.disposeSplash(); // the load shows its progress in the splash window

            // fall back to the first page if the start page is not found
            int idx = project.getPageIndex(project.getStartPage());
            // A negative index means the start page is not among the pages; for example -1 becomes
            // 0, the first page.
            if( idx < 0 ){
                idx = 0;
            }

            ObjectCanvasFrameAWT.newInstance(project).reset(idx);
            ObjectCanvasFrameAWT.getInstance(project).setVisible(true);
 
            MainFrame.startShellServer();

            // The action disables itself while the frame is up; refresh enables it again once the
            // frame is no longer visible.
            setEnabled( false );

        }
    }

    protected boolean asynchronous() {
        return false;
    }

    public HelpCtx getHelpCtx () {
        return HelpCtx.DEFAULT_HELP;
    }

    protected void refresh( Lookup context ) {
        Project prj = OpenProjects.getDefault().getMainProject();
        setEnabled( ((prj!=null) && ((ObjectCanvasFrameAWT.getInstance()==null) || (!ObjectCanvasFrameAWT.getInstance().isVisible()))) );
    }

}
