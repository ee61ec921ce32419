/*
 * Keeps one top-level frame for editing macros and swaps its editor between a
 * MacroPanelSingleMacro, used when a macro button is given, and a MacroPanel, used when none is.
 * Callers obtain the frame through newInstance or getInstance, then call reset to load a macro
 * into the editor. Closing the window stops the macro being edited. It then either shows the
 * object canvas frame again or removes the main frame, depending on the editor type, and finally
 * disposes this frame.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone;

import com.welrator.cdinnovation.tp.buttons.MacroButton;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.MacroPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.MacroPanelSingleMacro;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.awt.ObjectCanvasFrameAWT;
import com.welrator.eib.ctrl.MacroCommand;
import com.welrator.eib.ui.ButMacro;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * Frame hosting the macro editor panel.
 *
 * @see ObjectCanvasFrameAWT
 */
public class MacroFrame extends Frame{
    
	private static final long serialVersionUID = 3012446418390259275L;

    private static final Logger log=Logger.getLogger(MacroFrame.class);
    
    /** instance of MacroFrame used, null for none */
    private static MacroFrame instance=null;
   
    private DeviceProject project = new DeviceProject();

    private Panel editorPanel;

    /**
     * initGUI runs before project is assigned, but the close handler reads project only when the
     * window closes, so it sees this value. The project size then overrides the size chosen by
     * pack.
     */
    private MacroFrame(DeviceProject project){
        super("Macro Frame");
        setUndecorated(ObjectCanvasFrameAWT.UNDECORATED);
        initGUI();
        this.project = project;
        if (project != null){
         this.setSize(project.getWidth(), project.getHeight());
        }
    }

    public void initGUI(){
        log.info("Init");
        setLayout(new BorderLayout());
        editorPanel = new MacroPanelSingleMacro();
        add((MacroPanelSingleMacro)editorPanel,BorderLayout.CENTER);
        pack();
        addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        if(editorPanel instanceof MacroPanel){
                            MacroCommand m = ((MacroPanel)editorPanel).getEditedMacro();
                           
                            if(m!=null){
                                try{
                                    m.stopMacro();
                                }
                                catch(Exception ex){
                                    log.error("Error: "+ex.getMessage(),ex);
                                }
                            }
                        }
                        else if(editorPanel instanceof MacroPanelSingleMacro){
                            ButMacro m = ((MacroPanelSingleMacro)editorPanel).getEditedMacro();
                            if(m!=null){
                                try{                                
                                    m.stopMacro(null);
                                } 
                                catch(RemoteException ex){
                                    log.error("Rmi Error: "+ex.getMessage(),ex);
                                }
                            }
                        }
                        // A single-macro editor returns to the object canvas for the same project;
                        // any other editor tears down the main frame instead.
                        if ((editorPanel != null) && (editorPanel instanceof MacroPanelSingleMacro)) {
                            ObjectCanvasFrameAWT.getInstance(project).setVisible(true);
                        } else {
                            MainFrame.delInstance();
                        }
                        // Disposes and clears whatever frame is the current singleton, so the next
                        // getInstance builds a fresh one.
                        MacroFrame.delInstance();
                    }
                });
    }

    /**
     * Repainting is suspended while the editor is rebuilt. The panel is replaced only when its
     * type does not match the request: for example, a null button while the single-macro editor is
     * showing swaps in a MacroPanel, while a repeated request of the same kind reuses the existing
     * panel.
     */
    public void reset(MacroButton current, int pageId){
        this.setIgnoreRepaint(true);
        this.editorPanel.setIgnoreRepaint(true);
        if(current != null && !(editorPanel instanceof MacroPanelSingleMacro)){
            removeAll();
            this.editorPanel = new MacroPanelSingleMacro();
            add((MacroPanelSingleMacro)editorPanel, BorderLayout.CENTER);
            pack();
        }
        else if(current == null && !(editorPanel instanceof MacroPanel)){
            removeAll();
            this.editorPanel = new MacroPanel();
            add((MacroPanel)editorPanel, BorderLayout.CENTER);
            pack();
        }
        if (editorPanel instanceof MacroPanel){
            ((MacroPanel)editorPanel).startEditMacro(project, current, pageId);
        }
        else if(editorPanel instanceof MacroPanelSingleMacro){
            ((MacroPanelSingleMacro)editorPanel).startEditMacro(project, current, pageId);
        }
        // Runs after any pack, so the frame ends up at the project's size rather than the packed
        // size.
        if (project != null){
         this.setSize(project.getWidth(), project.getHeight());
        }
        this.setIgnoreRepaint(false);
        this.editorPanel.setIgnoreRepaint(false);
        this.editorPanel.setVisible(true);
    }

    public static synchronized void delInstance(){
        if(instance!=null){
            instance.setVisible(false);
            instance.removeAll();
            instance.dispose();
            instance=null;
        }
    }

    /**
     * A null project is rejected before any existing frame is touched; otherwise the old frame is
     * disposed and replaced.
     */
    public static synchronized MacroFrame newInstance(DeviceProject project){
            if (project == null){
                log.fatal("new MacroFrame is requested, with DeviceProject=null!!!! this is BUG!!!");
                throw new NullPointerException("project == null");
            }
        delInstance();
        instance=new MacroFrame(project);
        return instance;
    }

    /**
     * The project argument matters only when no frame exists; an existing frame is returned with
     * the project it was built with.
     */
    public static synchronized MacroFrame getInstance(DeviceProject project){
        if(instance==null)
            return newInstance(project);

        return instance;
    }
}
