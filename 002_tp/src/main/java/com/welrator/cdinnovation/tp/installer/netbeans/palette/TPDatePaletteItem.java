/*
 * Palette entry that arms the last-used editor's canvas to place DateButtons backed by a ButDate
 * peer. The action sets the status text and installs an ElementCreatorUITool only for an existing
 * editor whose page is not an MDSDataObject. On each factory call the page's project is marked
 * changed and a peer is created. A DateButton is then built with that peer's virtual id and
 * configured in a fixed sequence before it is returned. Of the items here, this one does the most
 * setup after construction.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import com.welrator.cdinnovation.tp.buttons.DateButton;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;
import com.welrator.eib.ui.ButDate;
import com.welrator.eib.ui.UIComponent;

import java.awt.Color;
import java.awt.Font;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.openide.awt.StatusDisplayer;

public class TPDatePaletteItem extends BasicPaletteItem {
    private static final TPDatePaletteItem instance = new TPDatePaletteItem();
    private static final Logger log = Logger.getLogger(TPDatePaletteItem.class);

    public static TPDatePaletteItem getInstance() {
        return instance;
    }

    public Runnable getAction(Type type) {
        return new Runnable() {
            public void run() {
                StatusDisplayer.getDefault().setStatusText(getName());

                EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
                // Without an editor, or for an MDSDataObject page, the canvas tool is left
                // unchanged.
                if (tp != null && !(tp.getTPEditor().getTP() instanceof MDSDataObject)) {
                    ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
                    oc.setUITool(new ElementCreatorUITool(oc, 
                            new CanvasElementFactory() {
                                public CanvasElement getElement() {
                                // The element goes to the project of the page being edited.
                                TPProject prj = oc.getTPProject();
                                prj.setEibProjectChanged(true);
                                // Requesting the peer also adds it to the project, so it exists
                                // even if the button constructor fails.
                                UIComponent comp = prj.getEibProject().newUIComponent(ButDate.class);
                                log.debug("Created DateButton peer: factory_class " + prj.getEibProject().getClass() + " peer " + comp);
                                DateButton dateBut;
                                try {
                                      // The button starts with this fixed label and 0, 0, 120,
                                      // 120.
                                      dateBut = new DateButton("The Current Date", 0,0,120,120, prj.getEibProject(), comp.getVirtualPeerId());
                                } catch (RemoteException ex) {
                                    // A RemoteException becomes an unchecked NullPointerException,
                                    // and nothing after this line runs.
                                    throw new NullPointerException("BUG! IMPOSIBLE!");
                                }
                                // The project is passed again as the factory even though the
                                // constructor already received it.
                                dateBut.setFactory(prj.getEibProject());
                                dateBut.setStandalone(false);
                                dateBut.initControlPoints(false);
                                // Copies the canvas's current show type, so buttons placed later
                                // follow whatever that setting is at the time.
                                dateBut.setShowType(oc.getShowButtonType());
                                // Sets black text and a plain 12-point Arial font on the button,
                                // through methods named for applying to all.
                                dateBut.setButtonFontColorAll(Color.black);
                                
                                dateBut.setButtonFontAll(new Font("Arial", Font.PLAIN, 12));
                                // Uses the first entry of the shared frame-name table, as the
                                // page-flip item does.
                                dateBut.setFrameName(BasicRectangleCanvasObject.FRAME_NAMES[0]);
                                return dateBut;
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
        return "TPDatePalette";
    }

    public Type[] getSubTypes() {
        // Grouped under TP_SYSTEM together with the macro and page-flip items.
        return new Type[] {PaletteItem.TP_SYSTEM};
    }

}
