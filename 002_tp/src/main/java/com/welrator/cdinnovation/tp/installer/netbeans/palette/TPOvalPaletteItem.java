/*
 * Palette entry that arms the last-used editor's canvas to place a filled shape backed by a
 * ButOval peer. When run, the action puts the item's name in the status bar. It then installs an
 * ElementCreatorUITool and logs at info level, but only if an editor exists and its page is not an
 * MDSDataObject. Each factory call marks the page's project as changed and creates the peer. It
 * then builds a BasicRectangleCanvasObject from the peer's virtual id with a sixth argument of 2
 * and a blue fill. The line item uses the same class with 0 and a blue frame.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;
import com.welrator.eib.ui.ButOval;
import com.welrator.eib.ui.UIComponent;

import java.awt.Color;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.openide.awt.StatusDisplayer;

public class TPOvalPaletteItem extends BasicPaletteItem {
    private static final TPOvalPaletteItem instance = new TPOvalPaletteItem();
    private static final Logger log = Logger.getLogger(TPOvalPaletteItem.class);

    public static TPOvalPaletteItem getInstance() {
        return instance;
    }

    public Runnable getAction(Type type) {
        return new Runnable() {
            public void run() {
                StatusDisplayer.getDefault().setStatusText(getName());

                EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
                // If there is no editor, or the page is an MDSDataObject, neither the tool nor the
                // info log happens.
                if (tp != null && !(tp.getTPEditor().getTP() instanceof MDSDataObject)) {
                    ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
                    oc.setUITool(new ElementCreatorUITool(oc, new CanvasElementFactory() {
                                                public CanvasElement getElement() {
                                                    // The element goes to the project of the page
                                                    // being edited.
                                                    TPProject prj = oc.getTPProject();
                                                    prj.setEibProjectChanged(true);
                                                    // The peer is created in the project first. Its
                                                    // virtual id is what links the shape to it.
                                                    UIComponent comp = prj.getEibProject().newUIComponent(ButOval.class);
                                                    log.debug("Created BasicRectangleCanvasObject peer: factory_class " + prj.getEibProject().getClass() + " peer " + comp);
                                                    BasicRectangleCanvasObject rect;
                                                    try {
                                                        // 0, 0, 120, 120 as in most items, with 2 as the
                                                        // sixth argument where the line item passes 0.
                                                        rect = new BasicRectangleCanvasObject("", 0, 0, 120, 120, 2, prj.getEibProject(), comp.getVirtualPeerId());
                                                      } catch (RemoteException ex) {
                                                          // A RemoteException is rethrown as an unchecked
                                                          // NullPointerException, and the peer stays in the
                                                          // project.
                                                          throw new NullPointerException("BUG! IMPOSIBLE!");
                                                      }
                                                    // Only the fill is set here, and the frame is left
                                                    // as the constructor made it.
                                                    rect.setFillColor(Color.blue);
                                                    return rect;
                                                }
                                            }
                    ));
                    // Written once per tool installation, not once per created shape.
                    log.info("Setting new TPOvalPaletteItem()");
                }
            }
        };
    }
    
    public Type getBaseType() {
        return PaletteItem.BASIC_TP;
    }

    protected String getID() {
        return "TPOvalPalette";
    }
    
    public Type[] getSubTypes() {
        // Placed under TP_BACKGROUND alongside the line item.
        return new Type[] {PaletteItem.TP_BACKGROUND};
    }

}
