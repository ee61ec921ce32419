/*
 * Lets the user place a horizontal dimmer bar inc/dec button on the page open in the last-used
 * editor. The action shows the item's name in the status bar. For a last-used editor that is not
 * showing an MDS file, it installs an ElementCreatorUITool on that editor's canvas. The tool's
 * factory marks the canvas's project as changed and returns
 * DimmerBarIncDecHorizontalButton.getNewInstance. Resources keyed by getID provide the texts and
 * icons.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import com.welrator.cdinnovation.tp.buttons.DimmerBarIncDecHorizontalButton;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;

import org.openide.awt.StatusDisplayer;

public class DimmerBarIncDecHorizontalButtonPaletteItem extends BasicPaletteItem {

    /**
     * The single eager instance returned by getInstance.
     */
    private static final DimmerBarIncDecHorizontalButtonPaletteItem instance = new DimmerBarIncDecHorizontalButtonPaletteItem();

    public static DimmerBarIncDecHorizontalButtonPaletteItem getInstance() {
        return instance;
    }

    @Override
    public Runnable getAction(Type type) {
        return new Runnable() {

            @Override
            public void run() {
                StatusDisplayer.getDefault().setStatusText(getName());
                // The editor is resolved when the action runs, not when getAction is called.
                EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
                //jei last used nera null ir jis nera mds failas, tada galima kurti komponentus
                if (tp != null && !(tp.getTPEditor().getTP() instanceof MDSDataObject)) {
                    ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
                    oc.setUITool(new ElementCreatorUITool(oc,
                            new CanvasElementFactory() {

                                @Override
                                public CanvasElement getElement() {
                                    // The element goes to the project of the page being edited.
                                    TPProject prj = oc.getTPProject();
                                    // Raised on each factory call, before getNewInstance.
                                    prj.setEibProjectChanged(true);
                                    // Component creation, if any, happens inside getNewInstance;
                                    // this factory passes the project, null, the canvas and 0, 0,
                                    // 200, 200.
                                    return DimmerBarIncDecHorizontalButton.getNewInstance(0, 0, 200, 200, prj.getEibProject(), null, oc);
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
        // Forms keys such as "DimmerBarIncDecHorizontalButtonPaletteName".
        return "DimmerBarIncDecHorizontalButtonPalette";
    }

    @Override
    public PaletteItem.Type[] getSubTypes() {
        // A new array holding only the dimmer sub-type.
        return new PaletteItem.Type[]{TP_DIMMER};
    }
}
