/*
 * Palette entry that arms the last-used editor's canvas to place MacroButtons backed by a ButMacro
 * peer. The action sets the status text and installs an ElementCreatorUITool only when an editor
 * exists and its page is not an MDSDataObject. Each time the tool's factory runs, it marks the
 * page's project changed, creates the peer and constructs the button from the peer's virtual id.
 * The button gets a green background before it is returned. A single instance is shared through
 * getInstance.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import com.welrator.cdinnovation.tp.buttons.MacroButton;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;
import com.welrator.eib.ui.ButMacro;
import com.welrator.eib.ui.UIComponent;

import java.awt.Color;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.openide.awt.StatusDisplayer;

public class TPMacroPaletteItem extends BasicPaletteItem {
    private static final TPMacroPaletteItem instance = new TPMacroPaletteItem();
    private static final Logger log = Logger.getLogger(TPMacroPaletteItem.class);

    public static TPMacroPaletteItem getInstance() {
        return instance;
    }

    public Runnable getAction(Type type) {
        return new Runnable() {
            public void run() {
                StatusDisplayer.getDefault().setStatusText(getName());

                EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
                // Otherwise the run only changes the status text.
                if (tp != null && !(tp.getTPEditor().getTP() instanceof MDSDataObject)) {
                    ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
                    oc.setUITool(new ElementCreatorUITool(oc, 
                            new CanvasElementFactory() {
                                public CanvasElement getElement() {
                                  // The element goes to the project of the page being edited.
                                  TPProject prj = oc.getTPProject();
                                prj.setEibProjectChanged(true);
                                // The peer is added to the project before construction and remains
                                // there if construction throws.
                                UIComponent comp = prj.getEibProject().newUIComponent(ButMacro.class);
                                log.debug("Created MacroButton peer: factory_class " + prj.getEibProject().getClass() + " peer " + comp);
                                MacroButton button;
                                try {
                                    // The argument order here differs from the short-long and date
                                    // buttons: 0, 0, 120, 120 come before the empty label.
                                    button = new MacroButton(0, 0, 120, 120, "", 
                                    prj.getEibProject(), comp.getVirtualPeerId());
                                } catch (RemoteException ex) {
                                    // The checked RemoteException is turned into an unchecked
                                    // NullPointerException, so callers of getElement see a runtime
                                    // error.
                                    throw new NullPointerException("BUG! IMPOSIBLE!");
                                }
                                // Green is applied after construction, so each new macro button
                                // starts with this background.
                                button.setButtonBackground(Color.green);
                                return button;
                                }
                            }
                    ));

                }
            }
        };
    }

    public Type getBaseType() {
        return PaletteItem.BASIC_TP;
    }
    
    protected String getID() {
        return "TPMacroPalette";
    }

    public Type[] getSubTypes() {
        // Shares the TP_SYSTEM group with the date and page-flip items.
        return new Type[] {PaletteItem.TP_SYSTEM};
    }
}
