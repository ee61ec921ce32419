/*
 * Provides a palette entry that turns the last-used editor's canvas into a creator of blue
 * rectangles. The Runnable from getAction does the work only when run: it shows the item name in
 * the status bar, returns if no editor was used or the edited document is an MDSDataObject, and
 * otherwise installs an ElementCreatorUITool. That tool's factory adds a ButRectangle component to
 * the canvas's EIB project and returns a BasicRectangleCanvasObject tied to its virtual peer id.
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

public class TPRectPaletteItem extends BasicPaletteItem {
    /**
     * Shared instance returned by getInstance; the public constructor still allows further
     * instances.
     */
    private final static TPRectPaletteItem instance = new TPRectPaletteItem();

    private static final Logger log = Logger.getLogger(TPRectPaletteItem.class);
    
    public static TPRectPaletteItem getInstance() {
        return instance;
    }

    /** Creates a new instance of TPRectPaletteItem */
    public TPRectPaletteItem() {
    }

    /* (non-Javadoc)
     * @see com.welrator.cdinnovation.tp.installer.netbeans.palette.PaletteItem#getAction()
     */
    public Runnable getAction(Type type) {
        return new Runnable() {
            public void run() {
                StatusDisplayer.getDefault().setStatusText(getName());
                EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
                // Short-circuit order matters: tp is tested for null before getTPEditor() is
                // called on it.
                if (tp == null || tp.getTPEditor().getTP() instanceof MDSDataObject) return; // do nothing
                // Declared final so the anonymous factory below can capture it.
                final ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
                oc.setUITool(new ElementCreatorUITool(oc, new CanvasElementFactory() {
                    public CanvasElement getElement() {
                        // The element goes to the project of the page being edited.
                        TPProject prj = oc.getTPProject();
                        // Set before the component is created, so the project is flagged changed
                        // even if the constructor below throws.
                        prj.setEibProjectChanged(true);
                        UIComponent comp = prj.getEibProject().newUIComponent(
                                com.welrator.eib.ui.ButRectangle.class);
                        BasicRectangleCanvasObject rect = null;
                        try {
                            // The sixth argument is 1 here, against 4 in TPRRectPaletteItem; the
                            // two items otherwise build the same element.
                            rect = new BasicRectangleCanvasObject("",
                                    0, 0, 120, 120, 1,
                                    prj.getEibProject(), comp.getVirtualPeerId());
                        } catch (RemoteException ex) {
                            throw new NullPointerException("BUG! IMPOSIBLE!");    
                        }
                        rect.setFillColor(Color.blue); 
                        return rect;
                    }
                }));
                log.info("Setting new TPRectPaletteItem()");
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
	protected String getID() { return "TPRectPalette"; }

    /* (non-Javadoc)
     * @see com.welrator.cdinnovation.tp.installer.netbeans.palette.PaletteItem#getSubTypes()
     */
    public Type[] getSubTypes() {
        // A new array on every call, so a caller changing it affects no other caller.
        return new Type[] { TP_BACKGROUND }; 
    }
}
