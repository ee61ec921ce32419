/*
 * Singleton that decides which project is currently active and pushes that choice to the
 * registered StateListener objects. Two sources drive it: changes to the IDE's open-project list,
 * and editor activation reported by ChangeManager, which is mapped back to the project that owns
 * the edited page. Both paths end in notifyStateListeners, which also records the project for
 * getLastChanged.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.project;

import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeListener;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.TPDataObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.filesystems.FileUtil;

/**
 * Tracks the currently active project and notifies registered listeners
 * when it changes.
 */
public class StateManager{

    protected static final StateManager INSTANCE = new StateManager();
        protected static final Logger log = Logger.getLogger(StateManager.class);

    /**
     * Holds the last project passed to notifyStateListeners; it is null when no project is open or
     * when the active editor belongs to no open project.
     */
    protected TPProject lastChanged = null;

    public static StateManager getDefault(){
        return INSTANCE;
    }

    private StateManager(){
        OpenProjects.getDefault().addPropertyChangeListener(new PropertyChangeListener(){
            /**
             * projectActivated pri zavreni vsech projektu
             * projectActivated pri OTEVREMI nejakého projektu
             */
            public void propertyChange(PropertyChangeEvent evt) {
                if (OpenProjects.PROPERTY_OPEN_PROJECTS.equals(evt.getPropertyName())) {
                    Project[] opened =  OpenProjects.getDefault().getOpenProjects();
                    if (opened.length ==0){
                        //no project open
                        notifyStateListeners(null);
                    } else {
                        //either closing project or opening one
                        lastChanged = opened[opened.length-1] instanceof TPProject ? (TPProject)opened[opened.length-1] : null;
                        notifyStateListeners(lastChanged);
                    }

                }
            }
        });

        ChangeManager.getDefault().addChangeListener(new ChangeListener(){
            public void stateChanged(boolean activated) {
                if(activated)
                {
                    TPProject project =null;
                    // When there is no last-used editor, or the editor has no TPDataObject,
                    // project stays null and the listeners are told null.
                    EditorTopComponent editor = ChangeManager.getDefault().getLastUsed();
                    if(editor != null)
                    {
                        TPDataObject data = editor.getTPEditor().getTP();
                        if(data != null)
                        {
                            File editorFile = FileUtil.toFile(data.getPrimaryFile());
                            Project [] opened = OpenProjects.getDefault().getOpenProjects();
                            for (int i = 0; i < opened.length; i++) {
                                Project prj = opened[i];
                                // Pages live one level below the project folder, so the file's
                                // grandparent is compared with the project directory: for
                                // .../demo/pages/main.tp the grandparent .../demo matches a
                                // project at .../demo.
                                File prjFile = FileUtil.toFile(prj.getProjectDirectory());
                                //check whether the opened project is the parent project of currently edited file
                                if( editorFile.getParentFile().getParentFile().getPath().equals(prjFile.getPath()))
                                {
                                    project = (TPProject)prj;
                                    break;
                                }
                            }
                        }
                    }
                    else
                    {
                        project = null;
                    }

                    notifyStateListeners(project);
                }
            }
        });

    }

    //call only when known that last changed state
    public void notifyStateListeners(TPProject project)
    {
        // The project is recorded before any listener runs, so a listener that calls
        // getLastChanged already sees the new value.
        lastChanged = project;
        Iterator iterator = listeners.iterator();
        while (iterator.hasNext()) {
            StateListener listener = (StateListener) iterator.next();
            if (project != null) {
                listener.projectActivated(project);
            }else{
                listener.projectActivated(null);
            }
        }
    }

    public TPProject getLastChanged(){
        return lastChanged;
    }

    protected final ArrayList listeners = new ArrayList();
    
    public void addStateListener(StateListener listener) {
        // Registration locks on the singleton. add does not check for duplicates, so a listener
        // that is added twice is called twice.
        synchronized (INSTANCE) {
            listeners.add(listener);
        }
    }

    public void removeStateListener(StateListener listener) {
        synchronized (INSTANCE) {
            listeners.remove(listener);
        }
    }

}
