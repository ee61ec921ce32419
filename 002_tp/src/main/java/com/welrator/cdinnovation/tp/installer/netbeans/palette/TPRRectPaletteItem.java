/*
 * Provides a palette entry whose action arms the last-used editor's object canvas with a tool that
 * creates blue rectangle elements. Running the Runnable from getAction looks up the editor through
 * ChangeManager, skips MDSDataObject documents, and installs an ElementCreatorUITool around a
 * factory. Each factory call registers a new ButRectangle component in the canvas's EIB project,
 * marks the project changed and builds a BasicRectangleCanvasObject bound to that component's
 * virtual peer id.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;
import com.welrator.eib.ui.UIComponent;

import java.awt.Color;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.openide.awt.StatusDisplayer;

public class TPRRectPaletteItem extends BasicPaletteItem {
    /**
     * Built eagerly during class initialisation; since it is declared before log, the constructor
     * runs while log is still null, which does no harm only as long as the constructor stays
     * empty.
     */
    private final static TPRRectPaletteItem instance = new TPRRectPaletteItem();

    private static final Logger log = Logger.getLogger(TPRRectPaletteItem.class);
    
    public static TPRRectPaletteItem getInstance() {
        return instance;
    }

    /** Creates a new instance of TPRRectPaletteItem */
    public TPRRectPaletteItem() {
    }

    /* (non-Javadoc)
     * @see com.welrator.cdinnovation.tp.installer.netbeans.palette.PaletteItem#getAction()
     */
    public Runnable getAction(Type type) {
        return new Runnable() {
            public void run() {
                // Set before the editor check, so the status text changes even when run() then
                // returns doing nothing.
                StatusDisplayer.getDefault().setStatusText(getName());
                EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
                if (tp == null || tp.getTPEditor().getTP() instanceof MDSDataObject) return; // do nothing
                final ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
                // run() never calls getElement itself; the tool keeps the factory, and each
                // element it asks for reads the canvas's project at that moment.
                oc.setUITool(new ElementCreatorUITool(oc, new CanvasElementFactory() {
                    public CanvasElement getElement() {
                        // The element goes to the project of the page being edited.
                        TPProject prj = oc.getTPProject();
                        prj.setEibProjectChanged(true); 
                        UIComponent comp = prj.getEibProject().newUIComponent(
                                com.welrator.eib.ui.ButRectangle.class);
                        log.debug("Created BasicRectangleCanvasObject peer: factory_class " +
                                prj.getEibProject().getClass() + " peer " + comp);
                        BasicRectangleCanvasObject rect = null;
                        try { 
                            // Matches TPRectPaletteItem except for this sixth argument, 4 instead
                            // of 1, and the debug line above.
                            rect = new BasicRectangleCanvasObject("",
                                    0, 0, 120, 120, 4,
                                    prj.getEibProject(), comp.getVirtualPeerId());
                        } catch (RemoteException ex) {
                            // Any RemoteException from the constructor reaches the caller of
                            // getElement as an unchecked NullPointerException.
                            throw new NullPointerException("BUG! IMPOSIBLE!");    
                        }
                        rect.setFillColor(Color.blue); 
                        return rect;
                    }
                }));
                log.info("Setting new TPRRectPaletteItem()");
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
	protected String getID() { return "TPRRectPalette"; }

    /* (non-Javadoc)
     * @see com.welrator.cdinnovation.tp.installer.netbeans.palette.PaletteItem#getSubTypes()
     */
    public Type[] getSubTypes() {
        return new Type[] { TP_BACKGROUND }; 
    }
}
