/*
 * Installs a dimmer button creation tool on the last-used touch-panel editor's canvas, through one
 * shared instance. getAction's Runnable updates the status bar and finds the last-used editor.
 * Unless that editor shows an MDSDataObject, it hands the canvas an ElementCreatorUITool whose
 * factory builds each DimmerButton on demand. Unlike the vertical dimmer bar item, this factory
 * creates no peer itself and leaves construction to DimmerButton.getNewInstance.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import com.welrator.cdinnovation.tp.buttons.DimmerButton;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;

import org.openide.awt.StatusDisplayer;

public class DimmerButtonPaletteItem extends BasicPaletteItem {

    private static final DimmerButtonPaletteItem instance = new DimmerButtonPaletteItem();

    public static DimmerButtonPaletteItem getInstance() {
        return instance;
    }

    @Override
    public Runnable getAction(final Type type) {
        return new Runnable() {

            @Override
            public void run() {
                StatusDisplayer.getDefault().setStatusText(getName());

                EditorTopComponent etp = ChangeManager.getDefault().getLastUsed();
                // With no editor yet used, or with an MDSDataObject open, the canvas keeps its
                // current tool.
                if (etp != null && !(etp.getTPEditor().getTP() instanceof MDSDataObject)) {
                    final ObjectCanvas objectCanvas = etp.getTPEditor().getObjectCanvas();
                    objectCanvas.setUITool(new ElementCreatorUITool(objectCanvas, new CanvasElementFactory() {

                        @Override
                        public CanvasElement getElement() {
                            // The element goes to the project of the page being edited; that
                            // project is flagged changed before the element exists, so it is marked
                            // dirty even if creation fails.
                            final TPProject prj = objectCanvas.getTPProject();
                            prj.setEibProjectChanged(true);
                            // Default placement is 0,0 at 200 by 200; the null argument and the
                            // canvas are passed to getNewInstance as given.
                            return DimmerButton.getNewInstance(0, 0, 200, 200, prj.getEibProject(), null, objectCanvas);
                        }
                    }));
                }
            }
        };
    }

    @Override
    public Type getBaseType() {
        return BASIC_TP;
    }

    @Override
    protected String getID() {
        return "DimmerButtonPalette";
    }

    @Override
    public Type[] getSubTypes() {
        // Matches the TP_DIMMER group that PaletteItem.getType gives DimmerButton elements.
        return new Type[]{TP_DIMMER};
    }
}
