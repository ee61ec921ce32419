/*
 * Provides a palette entry that sets the last-used editor's object canvas to create toggle
 * buttons. run() on the Runnable from getAction shows the item name, returns if there is no editor
 * or it edits an MDSDataObject, and otherwise installs an ElementCreatorUITool. Its factory marks
 * the canvas's EIB project changed, adds a ButToggle component and returns a ToggleButton with an
 * empty label bound to the component's virtual peer id.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import com.welrator.cdinnovation.tp.buttons.ToggleButton;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;
import com.welrator.eib.ui.ButToggle;
import com.welrator.eib.ui.UIComponent;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.openide.awt.StatusDisplayer;

public class ToggleButtonPaletteItem extends BasicPaletteItem {
    /**
     * Eager singleton for getInstance; declared ahead of log, so the constructor runs while log is
     * still null.
     */
    private final static ToggleButtonPaletteItem instance = new ToggleButtonPaletteItem();

    private static final Logger log = Logger.getLogger(ToggleButtonPaletteItem.class);
    
    public static ToggleButtonPaletteItem getInstance() {
        return instance;
    }

    /** Creates a new instance of ToggleButtonPaletteItem */
    public ToggleButtonPaletteItem() {
    }

    /* (non-Javadoc)
     * @see com.welrator.cdinnovation.tp.installer.netbeans.palette.PaletteItem#getAction()
     */
    public Runnable getAction(Type type) {
        return new Runnable() {
            public void run() {
                StatusDisplayer.getDefault().setStatusText(getName());
                EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
                // tp is null-checked first, so the second condition only dereferences a real
                // editor.
                if (tp == null || tp.getTPEditor().getTP() instanceof MDSDataObject) return; // do nothing
                final ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
                oc.setUITool(new ElementCreatorUITool(oc, new CanvasElementFactory() {
                    public CanvasElement getElement() {
                        // The element goes to the project of the page being edited.
                        TPProject prj = oc.getTPProject();
                        prj.setEibProjectChanged(true);
                        // newUIComponent runs on every getElement call, pairing each ToggleButton
                        // with the component made for it.
                        UIComponent comp = prj.getEibProject().newUIComponent(ButToggle.class);
                        log.debug("Created ToggleButton peer: factory_class " +
                                prj.getEibProject().getClass() + " peer " + comp);
                        try { // for RemoteException
                            // Returned straight away, with no further configuration, unlike the
                            // TimeButton built by TPTimePaletteItem.
                            return new ToggleButton("",
                                    0, 0, 120, 120,
                                    prj.getEibProject(), comp.getVirtualPeerId());
                        } catch (RemoteException ex) {
                            // Turns the checked RemoteException into an unchecked one for the
                            // factory's caller.
                            throw new NullPointerException("BUG! IMPOSIBLE!");
                        }
                    }
                }));
            }
        };
    }

    /* (non-Javadoc)
     * @see com.welrator.cdinnovation.tp.installer.netbeans.palette.PaletteItem#getBaseType()
     */
    public Type getBaseType() {
        return BASIC_TP;
    }

    /* (non-Javadoc)
     * @see com.welrator.cdinnovation.tp.installer.netbeans.palette.PaletteItem#getID()
     */
    protected String getID() { return "ToggleButtonPalette"; }

    /* (non-Javadoc)
     * @see com.welrator.cdinnovation.tp.installer.netbeans.palette.PaletteItem#getSubTypes()
     */
    public Type[] getSubTypes() {
        // TP_ANYTYPE, unlike the rectangle, text and time items; each call returns a new array.
        return new Type[] { TP_ANYTYPE }; 
    }
}
