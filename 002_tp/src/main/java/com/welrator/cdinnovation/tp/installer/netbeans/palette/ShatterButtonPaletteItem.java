/*
 * Palette entry whose action arms the most recently used editor's object canvas with a tool that
 * creates ShatterButtons. The Runnable from getAction first shows the item's name in the status
 * bar and then fetches the last-used editor. It installs an ElementCreatorUITool only when that
 * editor exists and its page is not an MDSDataObject. Each time the tool's factory builds an
 * element, it marks the page's project as changed. All callers share one instance, reached through
 * getInstance.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import com.welrator.cdinnovation.tp.buttons.ShatterButton;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;

import org.openide.awt.StatusDisplayer;

public class ShatterButtonPaletteItem extends BasicPaletteItem {
    /**
     * Created eagerly when the class initialises, so getInstance never returns null.
     */
    private static final ShatterButtonPaletteItem instance = new ShatterButtonPaletteItem();

    public static ShatterButtonPaletteItem getInstance() {
        return instance;
    }

    public Runnable getAction(Type type) {
        return new Runnable() {
            public void run() {
                StatusDisplayer.getDefault().setStatusText(getName());

                EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
                // With no editor, or with an MDSDataObject page, only the status text changes and
                // the canvas keeps the tool it already has.
                if (tp != null && !(tp.getTPEditor().getTP() instanceof MDSDataObject)) {
                    ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
                    oc.setUITool(new ElementCreatorUITool(oc, new CanvasElementFactory() {
                        public CanvasElement getElement() {
                            // The element goes to the project of the page being edited.
                            TPProject prj = oc.getTPProject();
                            prj.setEibProjectChanged(true);
                            // Built through a static factory with 0, 0, 200, 200, and the canvas
                            // itself is passed in. No UIComponent peer is requested here, unlike
                            // in the other items.
                            return ShatterButton.getNewInstance(0, 0, 200, 200, prj.getEibProject(), null,
                                        oc);
                        }
                    }));
                }
            }
        };
    }
    
    public Type getBaseType() {
        return PaletteItem.BASIC_TP;
    }

    protected String getID() {
        return "ShatterButtonPalette";
    }

    public Type[] getSubTypes() {
        // A new array is returned on each call, so a caller that changes it does not affect later
        // results.
        return new Type[] {PaletteItem.TP_SHATTER};
    }
}
