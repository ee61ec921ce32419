/*
 * Provides a palette entry that sets the last-used editor's object canvas to create video stream
 * buttons. The action's run() shows the item name, stops without an editor or for an MDSDataObject
 * document, and otherwise installs an ElementCreatorUITool. Each factory call marks the canvas's
 * EIB project changed, adds a ButVideoStream component and returns a VideoStreamButton bound to
 * its virtual peer id. The class has no logger, so nothing is logged on either path.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import com.welrator.cdinnovation.tp.buttons.VideoStreamButton;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;
import com.welrator.eib.ui.ButVideoStream;
import com.welrator.eib.ui.UIComponent;

import java.rmi.RemoteException;

import org.openide.awt.StatusDisplayer;

public class VideoStreamButtonPaletteItem extends BasicPaletteItem {
    /**
     * Eagerly created and shared through getInstance.
     */
    private final static VideoStreamButtonPaletteItem instance = new VideoStreamButtonPaletteItem();

    public static VideoStreamButtonPaletteItem getInstance() {
        return instance;
    }

    /** Creates a new instance of VideoStreamButtonPaletteItem */
    public VideoStreamButtonPaletteItem() {
    }

    /* (non-Javadoc)
     * @see com.welrator.cdinnovation.tp.installer.netbeans.palette.PaletteItem#getAction()
     */
    public Runnable getAction(Type type) {
        return new Runnable() {
            public void run() {
                StatusDisplayer.getDefault().setStatusText(getName());
                EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
                // Without a last-used editor, or for an MDSDataObject document, the canvas keeps
                // its current tool.
                if (tp == null || tp.getTPEditor().getTP() instanceof MDSDataObject) return; // do nothing
                final ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
                oc.setUITool(new ElementCreatorUITool(oc, new CanvasElementFactory() {
                    public CanvasElement getElement() {
                        // The element goes to the project of the page being edited.
                        TPProject prj = oc.getTPProject();
                        prj.setEibProjectChanged(true);
                        UIComponent comp = prj.getEibProject().newUIComponent(ButVideoStream.class);
                        try { // for RemoteException
                            // Unlike the other items, no label string is passed, and 176 and 144
                            // replace the 120 and 120 they use.
                            return new VideoStreamButton(0, 0, 176, 144,
                                    prj.getEibProject(), comp.getVirtualPeerId());
                        } catch (RemoteException ex) {
                            // A RemoteException reaches getElement's caller as an unchecked
                            // NullPointerException.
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
    protected String getID() { return "VideoStreamButtonPalette"; }

    /* (non-Javadoc)
     * @see com.welrator.cdinnovation.tp.installer.netbeans.palette.PaletteItem#getSubTypes()
     */
    public Type[] getSubTypes() {
        // Grouped under TP_SYSTEM together with the time item; a new array is returned each call.
        return new Type[] { TP_SYSTEM }; 
    }
}
