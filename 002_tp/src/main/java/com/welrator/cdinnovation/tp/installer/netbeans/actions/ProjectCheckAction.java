/*
 * Checks the main project and writes the findings to the output window. It first checks that every
 * .tp page in the project's top-level pages folder can be reached from the start page by following
 * page-flip buttons, then lists the problems the EIB project reports about itself. actionPerformed
 * stores the main project in prj, which checkTPFiles and reachTPFiles both read, so they only work
 * after it has been set. reachTPFiles walks the page graph recursively and fills
 * reacheableTPPageNames. checkTPFiles then matches each page file's path against that list and
 * reports each file that no name matches.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.actions;

import com.welrator.cdinnovation.tp.buttons.PageFlipButton;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.TPDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.windows.OutputTopComponent;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.eib.Project;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;

public final class ProjectCheckAction extends LookupSensitiveAction {

    private static final Logger log = Logger.getLogger(ProjectCheckAction.class);
    private TPProject prj;
    /**
     * Holds page names as written in the start-page setting and in the flip buttons, and is
     * cleared at the start of each check. It records which pages were reached and stops the walk
     * from visiting a page twice.
     */
    private ArrayList reacheableTPPageNames = new ArrayList();

    public ProjectCheckAction() {
        // The display name key is looked up relative to ProjectRunAction, not this class.
        this(new ImageIcon(Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/check.gif")),
                NbBundle.getMessage(ProjectRunAction.class, "CTL_TPCheck"));
    }

    public ProjectCheckAction(Icon icon, String name) {
        super(icon, null, new Class[]{DataObject.class
                });
        setDisplayName(name);
    }

    protected void actionPerformed(Lookup context) {
        log.info("actionPerformed()");
        
        OutputTopComponent output = OutputTopComponent.getDefault();
        // The output window is opened before the project test so the no-project message has
        // somewhere to appear.
        if (!output.isOpened()) {
            output.open();
        }
        
        // A main project that is not a TPProject is treated as if no project were found.
        org.netbeans.api.project.Project mainPrj = OpenProjects.getDefault().getMainProject();
        prj = mainPrj instanceof TPProject ? (TPProject) mainPrj : null;
        if(prj == null) {
            output.appendMessage("No Ptoject Found!!! => Project can not be checked!", Color.red, false, true, true);
            log.error("Ptoject is NULL! => can not be checked!");
            return;
        }
        
        output.requestActive();
        output.appendMessage("Project Check Started", Color.black, true, false, false);
        output.appendMessage("Checking if all Project pages are reacheable ... :", Color.blue, true, false, false);
        checkTPFiles(output);
        output.appendMessage("Checking EIB structure ... :", Color.blue, true, false, false);
        Project eibProject = prj.getEibProject();
        if (eibProject != null) {
            // Each returned string is one EIB problem; a null array or a missing EIB project adds
            // no lines.
            String[] eibProjectCheck = eibProject.checkProject();
            if (eibProjectCheck != null) {
                for (int i = 0; i < eibProjectCheck.length; i++) {
                    String string = eibProjectCheck[i];
                    output.appendMessage(string, Color.red, true, false, false);
                }
            }
        }
        output.appendMessage("Project Check Finished!", Color.black, true, false, false);
    }

    protected void checkTPFiles(OutputTopComponent output) {
        ObjectCanvas startFromOC;
        boolean ok = true;
        log.info("checking TP files for project: " + prj);
        String startPage = prj.getStartPage();
        log.debug("ckeking the start page:" + startPage);
        // A blank or whitespace-only start page ends the page check without the success message;
        // the EIB check in actionPerformed still runs afterwards.
        if (startPage == null || startPage.trim().length() == 0) {
            output.appendMessage("ERROR: Project Start Page has not been set!", Color.red, false, true, true);
            return;
        }
        reacheableTPPageNames.clear();
        reacheableTPPageNames.add(startPage);
        startFromOC = prj.loadObjectCanvas(startPage);
        reachTPFiles(startFromOC);
        FileObject prjFo = prj.getProjectDirectory();
        Enumeration folders = prjFo.getFolders(false);
        while (folders.hasMoreElements()) {
            FileObject dirObject = (FileObject) folders.nextElement();
            // Only folders named pages directly under the project directory are scanned, and only
            // their direct files, not their subfolders.
            if (dirObject.getName().equals("pages")) {
                Enumeration files = dirObject.getData(false);
                while (files.hasMoreElements()) {
                    FileObject fileObject = (FileObject) files.nextElement();
                    boolean reacheable = false;
                    if (fileObject.getExt().equals("tp")) {
                        try {
                            TPDataObject dataObject = (TPDataObject) DataObject.find(fileObject);
                            // Templates are skipped so they are never reported as unreachable.
                            if (dataObject == null || dataObject.isTemplate()) {
                                continue;
                            }
                            String fileName = FileUtil.toFile(dataObject.getPrimaryFile()).getPath();
                            log.debug("cheking page with filename:" + fileName);
                            Iterator it = reacheableTPPageNames.iterator();
                            while (it.hasNext()) {
                                String next = it.next().toString();
                                // Names use '/', so the second form lets them match Windows paths;
                                // for example, the name pages/a.tp matches C:\prj\pages\a.tp
                                // through the form pages\a.tp.
                                if (fileName.endsWith(next) || fileName.endsWith(next.replaceAll("/", "\\\\"))) {
                                    reacheable = true;
                                    break;
                                }
                            }
                            if(!reacheable) {
                                output.appendMessage("Unreacheable Page:"+fileName,Color.red, false, true, true);
                                ok = false;
                            }
                        } catch (Exception e) {
                            log.error("Error by checking the project!", e);
                        }
                    }
                }
            }
        }
        // ok stays true only if no page file was found unreachable.
        if(ok) {
            output.appendMessage("No errors found: All Project pages are reacheable!",Color.green, true, false, false);
        }
    }

    protected void reachTPFiles(ObjectCanvas startFromOC) {

        log.debug("Trying to reach pages starting from OC FileName:" + startFromOC.getFileName());
        Iterator it = startFromOC.getObjects().iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (next instanceof PageFlipButton) {
                String pageFlipButPage = ((PageFlipButton) next).getFlipToPage();
                if (pageFlipButPage != null && pageFlipButPage.length() != 0) {
                    // A button that flips to the page it sits on is skipped, using the same two
                    // path forms as checkTPFiles.
                    if (startFromOC.getFileName().endsWith(pageFlipButPage) || startFromOC.getFileName().endsWith(pageFlipButPage.replaceAll("/", "\\\\"))) {
                        continue;
                    }
                }
                // Only targets whose name ends in tp are followed.
                if (pageFlipButPage != null && pageFlipButPage.length() != 0 && pageFlipButPage.endsWith("tp")) {
                    // This exact-string check ends the recursion on cycles. With start page A
                    // flipping to B and B flipping back to A, B is added and loaded, A is already
                    // listed, and the walk stops there. The recursion depth equals the longest
                    // chain of new pages.
                    if (reacheableTPPageNames.contains(pageFlipButPage)) {
                        continue;
                    }
                    reacheableTPPageNames.add(pageFlipButPage);
                     log.debug("reached page ->" + pageFlipButPage);
                    ObjectCanvas oc = prj.loadObjectCanvas(pageFlipButPage);
                    reachTPFiles(oc);
                }
            }
        }
    }

    protected void refresh(Lookup context) {
        // The action is enabled for any main project, even one that is not a TPProject;
        // actionPerformed reports that case in the output window.
        org.netbeans.api.project.Project prj = OpenProjects.getDefault().getMainProject();
        setEnabled(prj != null);
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected boolean asynchronous() {
        return false;
    }
}
