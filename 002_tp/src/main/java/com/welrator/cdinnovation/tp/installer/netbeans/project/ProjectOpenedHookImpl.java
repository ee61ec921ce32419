/*
 * Reacts to a TPProject being opened or closed in the IDE by re-pointing the shared editor panels
 * and closing editor windows. Opening only matters when it leaves exactly one project open: that
 * project becomes the main project and every panel is told about it. Closing the main project
 * closes all other open projects and all editor and loads windows, then clears the panels by
 * passing null. Closing any other project only closes the editors that show its own pages. Panel
 * updates are queued onto the Swing event thread through invokeLater.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.project;

import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.ExtDevicesPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.IrRemotesPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.LogicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.PhysicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.SerialCommPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.VariablesPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.windows.LoadsTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.windows.MDSPaletteTopComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.spi.project.ui.ProjectOpenedHook;
import org.openide.windows.TopComponent;

class ProjectOpenedHookImpl extends ProjectOpenedHook {

    protected TPProject instance;
    protected static final Logger log = Logger.getLogger(ProjectOpenedHookImpl.class);

    ProjectOpenedHookImpl(TPProject instance) {
        this.instance = instance;
    }

    protected void projectOpened() {
                log.debug("projectOpened " + instance + " " + OpenProjects.getDefault().getOpenProjects().length);
                // When several projects are already open, the current main project and the panels
                // are left alone; for example, opening a second project while one is open changes
                // nothing here.
                if (OpenProjects.getDefault().getOpenProjects().length == 1) {
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            PhysicalPanel.getInstance().projectActivated((TPProject) OpenProjects.getDefault().getOpenProjects()[0]);
                            LogicalPanel.getInstance().projectActivated((TPProject) OpenProjects.getDefault().getOpenProjects()[0]);
                            VariablesPanel.getInstance().projectActivated((TPProject) OpenProjects.getDefault().getOpenProjects()[0]);
                            ExtDevicesPanel.getInstance().projectActivated((TPProject) OpenProjects.getDefault().getOpenProjects()[0]);
                            IrRemotesPanel.getInstance().projectActivated((TPProject) OpenProjects.getDefault().getOpenProjects()[0]);
                            SerialCommPanel.getInstance().projectActivated((TPProject) OpenProjects.getDefault().getOpenProjects()[0]);
                            MDSPaletteTopComponent.getDefault().projectActivated((TPProject) OpenProjects.getDefault().getOpenProjects()[0]);
                            // The project is read back from OpenProjects when the task runs rather
                            // than taken from instance, so whichever project is first in the list
                            // at that moment becomes the main one.
                            Project prj = OpenProjects.getDefault().getOpenProjects()[0];
                            OpenProjects.getDefault().setMainProject(prj);
                            if (prj instanceof TPProject) {
                                ((TPProject) prj).onSetMainProject(true);
                            }
                        }
                    });
                }
    }

    protected void projectClosed() {
        log.debug("projectClosed " + instance);
        // Whether this project is the main project decides between the full teardown below and the
        // narrower editor cleanup in the else branch.
        if (instance.equals(OpenProjects.getDefault().getMainProject())) {
            Project[] projects = OpenProjects.getDefault().getOpenProjects();
            for (int i = 0; i < projects.length; i++) {
                Project project = projects[i];
                // The reference comparison skips the project being closed, so it is not passed to
                // close again from within its own close hook.
                if (project != instance) {
                    OpenProjects.getDefault().close(new Project[]{project});
                }
            }
            // Matching windows are gathered into a list first and closed afterwards, which keeps
            // the close calls out of the loop that walks the registry's set.
            Set comps = TopComponent.getRegistry().getOpened();
            ArrayList editors = new ArrayList();
            Iterator iterator = comps.iterator();
            while (iterator.hasNext()) {
                TopComponent topComponent = (TopComponent) iterator.next();
                if (topComponent instanceof EditorTopComponent || topComponent instanceof LoadsTopComponent) {
                    editors.add(topComponent);
                }
            }
            for (int i = 0; i < editors.size(); i++) {
                TopComponent topComponent = (TopComponent) editors.get(i);
                topComponent.close();
            }
            // Panels receive null so that they show no project; the property sheet is updated with
            // false before them.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    NetbeansUtil.updatePropertySheet(false);
                    PhysicalPanel.getInstance().projectActivated(null);
                    LogicalPanel.getInstance().projectActivated(null);
                    VariablesPanel.getInstance().projectActivated(null);
                    ExtDevicesPanel.getInstance().projectActivated(null);
                    IrRemotesPanel.getInstance().projectActivated(null);
                    SerialCommPanel.getInstance().projectActivated(null);
                    MDSPaletteTopComponent.getDefault().projectActivated(null);
                }
            });
        } else {
            // Only editor windows whose data object belongs to this project are closed;
            // LoadsTopComponent windows and other projects' editors stay open.
            Set comps = TopComponent.getRegistry().getOpened();
            ArrayList editors = new ArrayList();
            Iterator iterator = comps.iterator();
            while (iterator.hasNext()) {
                TopComponent topComponent = (TopComponent) iterator.next();
                if (topComponent instanceof EditorTopComponent) {
                    EditorTopComponent component = (EditorTopComponent) topComponent;
                    if (instance.hasTPDataObject(component.getDataObject())) {
                        editors.add(topComponent);
                    }
                }
            }
            for (int i = 0; i < editors.size(); i++) {
                TopComponent topComponent = (TopComponent) editors.get(i);
                topComponent.close();
            }
        }
    }
}
