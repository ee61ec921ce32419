/*
 * Builds and holds the ObjectCanvas that edits one TP document; setTP must be called before
 * getPanel. On its first call, getPanel finds the project that owns the document and creates the
 * canvas at the project's size. Unless the document is a template, it then loads the document file
 * into the canvas and links canvas, project and data object. Later calls return the same canvas.
 * When no project owns the document, or building fails, an empty JPanel is returned.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.editor.view;

import com.welrator.cdinnovation.tp.commands.CommandInvoker;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.TPDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.filesystems.FileUtil;

public final class EditorView {

    private static final Logger log = Logger.getLogger(EditorView.class);
    
    private TPDataObject dataObject;
    private ObjectCanvas oc;
    /**
     * True for main-project documents; it picks the project lookup in getPanel and is passed on to
     * the canvas.
     */
    private boolean isMain;
    
    /** Creates a new instance of EditorView */
    public EditorView(boolean isMainProjectFile) {
        isMain = isMainProjectFile;
    }
    
    public ObjectCanvas getObjectCanvas() {
        return oc;
    }

    public javax.swing.JComponent getPanel() {
        if (oc!=null) return oc;
        if (!dataObject.isTemplate()) log.info("getPanel() using "+FileUtil.toFile(dataObject.getPrimaryFile()).getPath());
        try {   
            TPProject prj = null;
            
            // A main-project document takes the main project directly. Any other document searches
            // the open projects and takes the first TPProject that lists it, using the MDS or TP
            // lookup that matches the data object's type.
            if(isMain){
                prj = (TPProject) OpenProjects.getDefault().getMainProject();
            }else{
                Project[] projects = OpenProjects.getDefault().getOpenProjects();
                for(int i=0; i<projects.length; i++){
                    Project project = projects[i];
                    if(project instanceof TPProject){
                        //In case this is a MDSDataObject
                        if (dataObject instanceof MDSDataObject) {
                            if(((TPProject)project).hasMDSDataObject((MDSDataObject) dataObject)){
                                prj = ((TPProject)project);
                                break;
                            }
                        }
                        //In case this is a TPDataObject
                        else{
                            if(((TPProject)project).hasTPDataObject(dataObject)){
                                prj = ((TPProject)project);
                                break;
                            }
                        }
                    }
                }
            }
            
	    // No project owns this file
	    if(prj == null){
                log.error("Project is null !!!");
                return new JPanel();
            }
            
            oc = new ObjectCanvas(prj.getWidth(),prj.getHeight(), dataObject instanceof MDSDataObject ? false : true, isMain);
            if (!dataObject.isTemplate()) oc.loadCanvas(FileUtil.toFile(dataObject.getPrimaryFile()).getPath(),prj.getEibProject());
            
            // Reset flag from template
            if(dataObject.isFromTemplate()){
                dataObject.setFromTemplate(false);
            }

            // TP canvases are set to the project size again after loading, while MDS canvases keep
            // whatever size loading leaves them with.
            if (!(dataObject instanceof MDSDataObject)) {
                // This Size is only for TP Editors
            	// from the Template
            	oc.setWidth(prj.getWidth());
            	oc.setHeight(prj.getHeight());
            }
            
            oc.setTPProject(prj);
            oc.invalidate();
            dataObject.setCanvas(oc);
            // The canvas's CommandInvoker now drives the data object's modified flag, which the
            // save action and the close prompt check.
            CommandInvoker.getInstance(oc).addModifiedListener(dataObject::setModified);
            return oc;
        } catch (Exception e) {
            // Any failure is logged, and an empty panel is shown in place of the editor.
            log.error("Error during open ", e);
            return new JPanel();
        }
    }

    public TPDataObject getTP() {
        return dataObject;
    }
    
    public void open() {
        log.info("Opening TP Editor");
    }

    public void setTP(TPDataObject dobj) {
        dataObject = dobj;
    }
}
