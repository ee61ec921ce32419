/*
 * Gives the palette one shared entry that arms the last-used touch-panel editor's canvas with an
 * on/off button creation tool. getAction's Runnable sets the status bar text. If an editor has
 * been used and it is not showing an MDSDataObject, the Runnable installs an ElementCreatorUITool
 * whose factory builds each OnOffButton through OnOffButton.getNewInstance. getBaseType and
 * getSubTypes place the entry under BASIC_TP and TP_ONOFF.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import com.welrator.cdinnovation.tp.buttons.OnOffButton;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;

import org.openide.awt.StatusDisplayer;

public class OnOffButtonPaletteItem extends BasicPaletteItem {

    private static final OnOffButtonPaletteItem instance = new OnOffButtonPaletteItem();

    public static OnOffButtonPaletteItem getInstance() {
        return instance;
    }

    @Override
    public Runnable getAction(final Type type) {
        return new Runnable() {

            @Override
            public void run() {
                StatusDisplayer.getDefault().setStatusText(getName());

                EditorTopComponent etp = ChangeManager.getDefault().getLastUsed();
                // Otherwise the run changes nothing beyond the status text.
                if (etp != null && !(etp.getTPEditor().getTP() instanceof MDSDataObject)) {
                    final ObjectCanvas objectCanvas = etp.getTPEditor().getObjectCanvas();
                    objectCanvas.setUITool(new ElementCreatorUITool(objectCanvas, new CanvasElementFactory() {

                        @Override
                        public CanvasElement getElement() {
                            // The button goes to the project of the page being edited. That project
                            // is marked changed before the button is built.
                            final TPProject prj = objectCanvas.getTPProject();
                            prj.setEibProjectChanged(true);
                            // Each element starts at 0,0 with a 200 by 200 size; the canvas is
                            // passed along with the project.
                            return OnOffButton.getNewInstance(0, 0, 200, 200, prj.getEibProject(), null, objectCanvas);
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
        return "OnOffButtonPalette";
    }

    @Override
    public Type[] getSubTypes() {
        // Matches TP_ONOFF, the group that PaletteItem.getType gives OnOffButton elements that are
        // not PushButtons.
        return new Type[]{TP_ONOFF};
    }
}
