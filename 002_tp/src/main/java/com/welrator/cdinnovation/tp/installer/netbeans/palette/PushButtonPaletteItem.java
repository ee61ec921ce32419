/*
 * Provides a shared palette entry that arms the last-used touch-panel editor's canvas with a push
 * button creation tool. Running getAction's Runnable sets the status text. When an editor has been
 * used and is not showing an MDSDataObject, the Runnable installs an ElementCreatorUITool whose
 * factory produces each PushButton through PushButton.getNewInstance.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import com.welrator.cdinnovation.tp.buttons.PushButton;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;

import org.openide.awt.StatusDisplayer;

public class PushButtonPaletteItem extends BasicPaletteItem {

    /**
     * Single instance returned by getInstance.
     */
    private static final PushButtonPaletteItem instance = new PushButtonPaletteItem();

    public static PushButtonPaletteItem getInstance() {
        return instance;
    }

    @Override
    public Runnable getAction(final Type type) {
        return new Runnable() {

            @Override
            public void run() {
                StatusDisplayer.getDefault().setStatusText(getName());

                EditorTopComponent etp = ChangeManager.getDefault().getLastUsed();
                // With no editor yet used or an MDSDataObject open, the canvas tool is left
                // unchanged.
                if (etp != null && !(etp.getTPEditor().getTP() instanceof MDSDataObject)) {
                    final ObjectCanvas objectCanvas = etp.getTPEditor().getObjectCanvas();
                    objectCanvas.setUITool(new ElementCreatorUITool(objectCanvas, new CanvasElementFactory() {

                        @Override
                        public CanvasElement getElement() {
                            // Marks the project of the page being edited changed before the button
                            // is made.
                            final TPProject prj = objectCanvas.getTPProject();
                            prj.setEibProjectChanged(true);
                            // New push buttons start at 0,0 at 200 by 200.
                            return PushButton.getNewInstance(0, 0, 200, 200, prj.getEibProject(), null, objectCanvas);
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
        return "PushButtonPalette";
    }

    @Override
    public Type[] getSubTypes() {
        // Listed under TP_ONOFF, the same sub-type the on/off entry declares.
        return new Type[]{TP_ONOFF};
    }
}
