/*
 * Reacts to the palette action by setting the status text and fetching the last-used editor. If
 * that editor exists and its page is not an MDSDataObject, it installs an ElementCreatorUITool on
 * the editor's canvas. Each time the tool's factory is called, it marks the page's project changed
 * and creates the peer. It then builds the button from the peer's virtual id and gives it the
 * first frame name. A single shared instance is exposed through getInstance.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import com.welrator.cdinnovation.tp.buttons.PageFlipButton;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;
import com.welrator.eib.ui.ButPageFlip;
import com.welrator.eib.ui.UIComponent;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.openide.awt.StatusDisplayer;

/**
 * Palette entry that arms the canvas to place a PageFlipButton with a ButPageFlip peer.
 */
public class TPPageFlipPaletteItem extends BasicPaletteItem {
    private static final TPPageFlipPaletteItem instance = new TPPageFlipPaletteItem();
    private static final Logger log = Logger.getLogger(TPPageFlipPaletteItem.class);

    public static TPPageFlipPaletteItem getInstance() {
        return instance;
    }

    public Runnable getAction(Type type) {
        return new Runnable() {
            public void run() {
                StatusDisplayer.getDefault().setStatusText(getName());

                EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
                // Failing this check leaves the canvas tool unchanged.
                if (tp != null && !(tp.getTPEditor().getTP() instanceof MDSDataObject)) {
                    ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
                    oc.setUITool(new ElementCreatorUITool(oc, 
                            new CanvasElementFactory() {
                                public CanvasElement getElement() {
                                  // The element goes to the project of the page being edited.
                                  TPProject prj = oc.getTPProject();
                                  prj.setEibProjectChanged(true);
                                  // The ButPageFlip peer exists in the project from here on, even if
                                  // the button constructor throws.
                                  UIComponent comp = prj.getEibProject().newUIComponent(ButPageFlip.class);
                                  log.debug("Created PageFlipButton peer: factory_class " + prj.getEibProject().getClass() + " peer " + comp);
                                  PageFlipButton pfb;
                                  try {
                                        // The last value is 40 rather than the 120 the other
                                        // buttons use, and unlike them this constructor takes no
                                        // label.
                                        pfb = new PageFlipButton(0,0,120,40, prj.getEibProject(), comp.getVirtualPeerId());
                                      } catch (RemoteException ex) {
                                          // The checked RemoteException becomes an unchecked
                                          // NullPointerException, so getElement declares no
                                          // exception.
                                          throw new NullPointerException("BUG! IMPOSIBLE!");
                                      }
                                    // Takes entry 0 of the shared frame-name table, matching the
                                    // date item.
                                    pfb.setFrameName(BasicRectangleCanvasObject.FRAME_NAMES[0]);
                                      return pfb;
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
        return "TPPageFlipPalette";
    }

    public Type[] getSubTypes() {
        // Listed under TP_SYSTEM, a group shared with the date and macro items.
        return new Type[] {PaletteItem.TP_SYSTEM};
    }

}
