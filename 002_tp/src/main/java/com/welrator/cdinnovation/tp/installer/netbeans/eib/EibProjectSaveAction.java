/*
 * Save handler for the NetBeans save action that looks up the current main project and asks it to
 * save its EIB data; with no main project open it does nothing.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib;

import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.cookies.SaveCookie;

public class EibProjectSaveAction implements SaveCookie {

    private static final Logger log = Logger.getLogger(EibProjectSaveAction.class);

    public void save() throws IOException {
        log.info("saveEibProject()");
        Project project = OpenProjects.getDefault().getMainProject();
        // The cast assumes the main project is a TPProject; any other project type raises
        // ClassCastException.
        if (project != null) {
            ((TPProject) project).saveEibProject();
        }


    }

}
