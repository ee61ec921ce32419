/*
 * Provides a palette entry that sets the last-used editor's canvas to create text-area elements.
 * Running the action shows the item name, returns for a missing editor or an MDSDataObject
 * document, and otherwise installs an ElementCreatorUITool. Its factory creates a TextArea
 * component in the canvas's EIB project and returns a BasicRectangleCanvasObject labelled "Text"
 * bound to that component's virtual peer id.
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

import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.openide.awt.StatusDisplayer;

/**
 * This class Palette Item for Text area.
 *
 */
public class TPTextPaletteItem extends BasicPaletteItem {
    /**
     * Eagerly created singleton; it is initialised before log, so the empty constructor must not
     * use log.
     */
    private final static TPTextPaletteItem instance = new TPTextPaletteItem();

    private static final Logger log = Logger.getLogger(TPTextPaletteItem.class);
    
    public static TPTextPaletteItem getInstance() {
        return instance;
    }

    /** Creates a new instance of TPTextPaletteItem */
    public TPTextPaletteItem() {
    }

    /* (non-Javadoc)
     * @see com.welrator.cdinnovation.tp.installer.netbeans.palette.PaletteItem#getAction()
     */
    public Runnable getAction(Type type) {
        return new Runnable() {
            public void run() {
                StatusDisplayer.getDefault().setStatusText(getName());
                EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
                // With no last-used editor, or an MDSDataObject document, the canvas keeps its
                // current tool.
                if (tp == null || tp.getTPEditor().getTP() instanceof MDSDataObject) return; // do nothing
                final ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
                oc.setUITool(new ElementCreatorUITool(oc, new CanvasElementFactory() {
                    public CanvasElement getElement() {
                        // The element goes to the project of the page being edited.
                        TPProject prj = oc.getTPProject();
                        prj.setEibProjectChanged(true);
                        // Same BasicRectangleCanvasObject class as the rectangle items; the
                        // TextArea component class and the label distinguish the text element.
                        UIComponent comp = prj.getEibProject().newUIComponent(
                                com.welrator.eib.ui.TextArea.class);
                        try {
                            // Returned directly: unlike the rectangle items, no fill colour is
                            // set, and the sixth argument is 3.
                            return new BasicRectangleCanvasObject("Text",
                                    0, 0, 120, 120, 3,
                                    prj.getEibProject(), comp.getVirtualPeerId());
                        } catch (RemoteException ex) {
                            // The NullPointerException replaces the checked RemoteException, so
                            // getElement declares no checked exception.
                            throw new NullPointerException("BUG! IMPOSIBLE!"); // for RemoteException
                        }
                    }
                }));
                log.info("Setting new TPTextPaletteItem()");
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
    protected String getID() { return "TPTextPalette"; }

    public Type[] getSubTypes() {
        // TP_BACKGROUND, as for the rectangle items; a new array is built on each call.
        return new Type[] { TP_BACKGROUND }; 
    }
}
