/*
 * Lets the user place an analog alphanumeric button on the touch-panel page open in the last-used
 * editor. The Runnable from getAction shows the item's name in the status bar. If that editor is
 * not showing an MDS file, it also installs an ElementCreatorUITool on the editor's canvas. The
 * tool's factory marks the canvas's project as changed, registers a new ButAnalogAlphanumeric UI
 * component in the EIB project, and wraps the component's virtual peer id in an
 * AnalogAlphaNumericButton. Texts and icons come from resources keyed by getID.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import com.welrator.cdinnovation.tp.buttons.AnalogAlphaNumericButton;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;
import com.welrator.eib.ui.ButAnalogAlphanumeric;
import com.welrator.eib.ui.UIComponent;

import java.rmi.RemoteException;

import org.openide.awt.StatusDisplayer;

public class AnalogAlphaNumericButtonPaletteItem extends BasicPaletteItem {

    /**
     * Created eagerly when the class loads, so getInstance returns this same object on every call.
     */
    private static final AnalogAlphaNumericButtonPaletteItem instance = new AnalogAlphaNumericButtonPaletteItem();

    public static AnalogAlphaNumericButtonPaletteItem getInstance() {
        return instance;
    }

    @Override
    public Runnable getAction(Type type) {
        return new Runnable() {

            @Override
            public void run() {
                StatusDisplayer.getDefault().setStatusText(getName());
                // The editor is looked up when the Runnable runs, not when getAction is called.
                // The tool therefore lands on whichever editor was used last at that moment.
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
                                    // The project is flagged as changed before the component is
                                    // created, so the flag stays set even if construction then
                                    // fails.
                                    prj.setEibProjectChanged(true);
                                    UIComponent comp = prj.getEibProject().newUIComponent(ButAnalogAlphanumeric.class);
                                    try {
                                        // Each call builds a new button from the literals 0, 0,
                                        // 120, 120 plus the project and the new component's
                                        // virtual peer id. The other direct-construction items in
                                        // this package pass 200, 200 instead.
                                        return new AnalogAlphaNumericButton(0, 0, 120, 120, prj.getEibProject(), comp.getVirtualPeerId());
                                    } catch (RemoteException ex) {
                                        // A RemoteException from the constructor reaches whoever
                                        // called getElement as an unchecked NullPointerException
                                        // carrying this message.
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
        // This is the resource-key prefix: BasicPaletteItem appends Name, Description, Icon or
        // ToolTip to it. For example, the status text in run comes from the key
        // "AnalogAlphaNumericButtonPaletteName".
        return "AnalogAlphaNumericButtonPalette";
    }

    @Override
    public PaletteItem.Type[] getSubTypes() {
        // A new one-element array is built on each call, so changes a caller makes to it never
        // reach later calls.
        return new PaletteItem.Type[]{TP_ANALOG};
    }
}
