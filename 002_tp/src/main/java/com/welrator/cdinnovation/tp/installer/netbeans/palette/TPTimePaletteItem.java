/*
 * Provides a palette entry that sets the last-used editor's canvas to create time buttons. The
 * action's run() shows the item name, gives up without an editor or for an MDSDataObject document,
 * and installs an ElementCreatorUITool. Each factory call adds a ButTime component to the canvas's
 * EIB project, wraps its virtual peer id in a TimeButton titled "The Current Time", then
 * configures that button before returning it. Unlike the rectangle items, run() logs nothing at
 * info level.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import com.welrator.cdinnovation.tp.buttons.TimeButton;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;
import com.welrator.eib.ui.ButTime;
import com.welrator.eib.ui.UIComponent;

import java.awt.Color;
import java.awt.Font;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.openide.awt.StatusDisplayer;

/**
 * This class is the palette item for Time.
 *
 */
public class TPTimePaletteItem extends BasicPaletteItem {
    private final static TPTimePaletteItem instance = new TPTimePaletteItem();

    private static final Logger log = Logger.getLogger(TPTimePaletteItem.class);
    
    public static TPTimePaletteItem getInstance() {
        return instance;
    }

    /** Creates a new instance of TPTimePaletteItem */
    public TPTimePaletteItem() {
    }

    /* (non-Javadoc)
     * @see com.welrator.cdinnovation.tp.installer.netbeans.palette.PaletteItem#getAction()
     */
    public Runnable getAction(Type type) {
        return new Runnable() {
            public void run() {
                StatusDisplayer.getDefault().setStatusText(getName());
                EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
                // Both conditions end the action before any tool is installed; the status text set
                // above stays.
                if (tp == null || tp.getTPEditor().getTP() instanceof MDSDataObject) return; // do nothing
                final ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
                oc.setUITool(new ElementCreatorUITool(oc, new CanvasElementFactory() {
                    public CanvasElement getElement() {
                        // The element goes to the project of the page being edited.
                        TPProject prj = oc.getTPProject();
                        prj.setEibProjectChanged(true);
                        UIComponent comp = prj.getEibProject().newUIComponent(
                        ButTime.class);
                        log.debug("Created TimeButton peer: factory_class " +
                                prj.getEibProject().getClass() + " peer " + comp);
                        TimeButton timeBut = null;
                        try { 
                            // A RemoteException here becomes a NullPointerException, so timeBut is
                            // never null on the lines that follow.
                            timeBut = new TimeButton("The Current Time",
                                    0, 0, 120, 120,
                                    prj.getEibProject(), comp.getVirtualPeerId());
                        } catch (RemoteException ex) {
                            throw new NullPointerException("BUG! IMPOSIBLE!"); // for RemoteException
                        }
                        
                        // Configuration happens after construction, in this order, before the tool
                        // receives the button; the project is passed again even though the
                        // constructor already got the same one.
                        timeBut.setFactory(prj.getEibProject());
                    	timeBut.setStandalone(false); 
                    	timeBut.initControlPoints(false); 
                    	// Read from the canvas when the element is made, so buttons created after
                    	// a change of the canvas's show type pick up the new value.
                    	timeBut.setShowType(oc.getShowButtonType());
                    	timeBut.setButtonFontColorAll(Color.black);
                    	// Black text in plain 12-point Arial, applied through the ...All setters.
                    	timeBut.setButtonFontAll(new Font("Arial", Font.PLAIN, 12)); 
                    	// Uses the first entry of BasicRectangleCanvasObject's shared frame-name
                    	// table.
                    	timeBut.setFrameName(BasicRectangleCanvasObject.FRAME_NAMES[0]);

                        return timeBut;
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
    protected String getID() { return "TPTimePalette"; }

    /* (non-Javadoc)
     * @see com.welrator.cdinnovation.tp.installer.netbeans.palette.PaletteItem#getSubTypes()
     */
    public Type[] getSubTypes() {
        // Listed under TP_SYSTEM, not TP_BACKGROUND like the rectangle and text items.
        return new Type[] { TP_SYSTEM }; 
    }
}
