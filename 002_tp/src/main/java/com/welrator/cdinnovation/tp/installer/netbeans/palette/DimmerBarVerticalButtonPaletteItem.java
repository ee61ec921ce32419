/*
 * Arms the last-used touch-panel editor's canvas with a tool that creates vertical dimmer bar
 * buttons. getAction returns a Runnable that sets the status bar text, looks up the last-used
 * editor and installs an ElementCreatorUITool on its canvas. Whenever that tool's factory is asked
 * for an element, it registers a ButDimmerBar peer in the page's EIB project and wraps the peer's
 * virtual id in a DimmerBarVerticalButton.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import com.welrator.cdinnovation.tp.buttons.DimmerBarVerticalButton;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;
import com.welrator.eib.ui.ButDimmerBar;
import com.welrator.eib.ui.UIComponent;

import java.rmi.RemoteException;

import org.openide.awt.StatusDisplayer;

public class DimmerBarVerticalButtonPaletteItem extends BasicPaletteItem {

    /**
     * One eagerly created instance serves every caller of getInstance.
     */
    private static final DimmerBarVerticalButtonPaletteItem instance = new DimmerBarVerticalButtonPaletteItem();

    public static DimmerBarVerticalButtonPaletteItem getInstance() {
        return instance;
    }

    @Override
    public Runnable getAction(final Type type) {
        return new Runnable() {

            public void run() {
                StatusDisplayer.getDefault().setStatusText(getName());

                EditorTopComponent etp = ChangeManager.getDefault().getLastUsed();
                // Nothing is installed when no editor has been used yet or when the open document
                // is an MDSDataObject.
                if (etp != null && !(etp.getTPEditor().getTP() instanceof MDSDataObject)) {
                    ObjectCanvas objectCanvas = etp.getTPEditor().getObjectCanvas();
                    objectCanvas.setUITool(new ElementCreatorUITool(objectCanvas, new CanvasElementFactory() {

                        @Override
                        public CanvasElement getElement() {
                            // The element goes to the project of the page being edited.
                            final TPProject prj = objectCanvas.getTPProject();
                            prj.setEibProjectChanged(true);
                            // The peer is created first because the button is bound to it through
                            // comp.getVirtualPeerId().
                            UIComponent comp = prj.getEibProject().newUIComponent(ButDimmerBar.class);
                            try {
                                // New buttons start at 0,0 with a 200 by 200 size.
                                return new DimmerBarVerticalButton(0, 0, 200, 200, prj.getEibProject(), comp.getVirtualPeerId());
                            } catch (RemoteException ex) {
                                // RemoteException is checked and getElement declares none, so it
                                // is rethrown as an unchecked NullPointerException.
                                throw new NullPointerException("BUG! IMPOSIBLE!");
                            }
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
        return "DimmerBarVerticalButtonPalette";
    }

    @Override
    public Type[] getSubTypes() {
        // This is the TP_DIMMER group that PaletteItem.getType assigns to DimmerBarVerticalButton
        // elements.
        return new Type[]{TP_DIMMER};
    }
}
