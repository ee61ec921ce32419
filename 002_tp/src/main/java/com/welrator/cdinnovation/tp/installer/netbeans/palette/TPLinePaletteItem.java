/*
 * Palette entry that arms the last-used editor's canvas to place a framed rectangle shape backed
 * by a ButLine peer. The action writes the item's name to the status bar. It installs an
 * ElementCreatorUITool only when an editor exists and its page is not an MDSDataObject, and then
 * logs at info level. Each factory call marks the page's project changed, creates the peer and
 * builds a BasicRectangleCanvasObject from the peer's virtual id. It then gives the object a
 * 1-pixel blue frame. The oval item builds the same class with a different sixth argument.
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
import com.welrator.eib.ui.ButLine;
import com.welrator.eib.ui.UIComponent;

import java.awt.Color;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.openide.awt.StatusDisplayer;

public class TPLinePaletteItem extends BasicPaletteItem {
    private static final TPLinePaletteItem instance = new TPLinePaletteItem();
    private static final Logger log = Logger.getLogger(TPLinePaletteItem.class);

    public static TPLinePaletteItem getInstance() {
        return instance;
    }

    public Runnable getAction(Type type) {
        return new Runnable() {
            public void run() {
                StatusDisplayer.getDefault().setStatusText(getName());

                EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
                // When this fails, nothing is installed or logged.
                if (tp != null && !(tp.getTPEditor().getTP() instanceof MDSDataObject)) {
                    ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
                    oc.setUITool(new ElementCreatorUITool(oc, 
                            new CanvasElementFactory() {
                                public CanvasElement getElement() {
                                  // The element goes to the project of the page being edited.
                                  TPProject prj = oc.getTPProject();
                                prj.setEibProjectChanged(true);
                                // The peer class is ButLine even though the canvas object is a
                                // BasicRectangleCanvasObject.
                                UIComponent comp = prj.getEibProject().newUIComponent(ButLine.class);
                                log.debug("Created BasicRectangleCanvasObject peer: factory_class " + prj.getEibProject().getClass() + " peer " + comp);
                                BasicRectangleCanvasObject rect;
                                try {
                                    // The sixth argument is 0 here and 2 in the oval item, which
                                    // is the only difference between how the two shapes are
                                    // constructed.
                                    rect = new BasicRectangleCanvasObject("", 0, 0, 120, 120, 0, prj.getEibProject(), comp.getVirtualPeerId());
                                  } catch (RemoteException ex) {
                                      // A RemoteException surfaces as an unchecked
                                      // NullPointerException after the peer has already been
                                      // added.
                                      throw new NullPointerException("BUG! IMPOSIBLE!");
                                  }
                                    // The frame is styled here, whereas the oval item sets a fill
                                    // colour instead.
                                    rect.setFrameThickness(1);
                                    rect.setFrameColor(Color.blue);
                                    
                                  return rect;
                                }
                            }
                    ));
                    // Logged once each time the tool is installed, not once per element the tool
                    // creates.
                    log.info("Setting new TPLinePaletteItem()");
                }
            }
        };
    }

    public Type getBaseType() {
        return PaletteItem.BASIC_TP;
    }
    
    protected String getID() {
        return "TPLinePalette";
    }

    public Type[] getSubTypes() {
        // Listed under TP_BACKGROUND, the same group as the oval item.
        return new Type[] {PaletteItem.TP_BACKGROUND};
    }
}
