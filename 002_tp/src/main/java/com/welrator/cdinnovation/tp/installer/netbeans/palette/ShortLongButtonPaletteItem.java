/*
 * Palette entry that arms the last-used editor's canvas to place ShortLongButtons. Each button is
 * tied to a ButShortLong peer created in the page's project. The action shows the item's name in
 * the status bar and installs an ElementCreatorUITool only for an existing editor whose page is
 * not an MDSDataObject. Each factory call marks the project changed, creates the peer and then
 * builds the button from the peer's virtual id. One shared instance is returned by getInstance.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import com.welrator.cdinnovation.tp.buttons.ShortLongButton;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;
import com.welrator.eib.ui.ButShortLong;
import com.welrator.eib.ui.UIComponent;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.openide.awt.StatusDisplayer;

public class ShortLongButtonPaletteItem extends BasicPaletteItem {
    private static final ShortLongButtonPaletteItem instance = new ShortLongButtonPaletteItem();
    private static final Logger log = Logger.getLogger(ShortLongButtonPaletteItem.class);

    public static ShortLongButtonPaletteItem getInstance() {
        return instance;
    }

    public Runnable getAction(Type type) {
        return new Runnable() {
            public void run() {
                StatusDisplayer.getDefault().setStatusText(getName());

                EditorTopComponent tp = ChangeManager.getDefault().getLastUsed();
                // If this check fails, the run does nothing beyond the status text.
                if(tp != null && !(tp.getTPEditor().getTP() instanceof MDSDataObject)) {
                  ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
                  oc.setUITool(new ElementCreatorUITool(oc, 
                          new CanvasElementFactory() {
                          public CanvasElement getElement() {
                          // The element goes to the project of the page being edited.
                          TPProject prj = oc.getTPProject();
    
                          prj.setEibProjectChanged(true);
                          // The peer is created in the project before the button exists. Its
                          // virtual peer id is what connects the two.
                          UIComponent comp = prj.getEibProject().newUIComponent(ButShortLong.class);
                          log.debug("Created ShortLongButton peer: factory_class " + prj.getEibProject().getClass() + " peer " + comp);
                          try {
                              // Label first, then 0, 0, 120, 120. The date button uses the same
                              // order, while the macro button takes the label after the numbers.
                              return new ShortLongButton("",0,0,120,120, prj.getEibProject(), comp.getVirtualPeerId());
                          } catch (RemoteException ex) {
                              // The constructor's checked RemoteException is rethrown as an
                              // unchecked NullPointerException, so getElement needs no throws
                              // clause. The project stays marked changed and the peer stays
                              // created.
                              throw new NullPointerException("BUG! IMPOSIBLE!");
                          }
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
        return "ShortLongButtonPalette";
    }
    public Type[] getSubTypes() {
        // Listed under TP_ANYTYPE, whereas every other item shown here uses a narrower sub type.
        return new Type[] {PaletteItem.TP_ANYTYPE};
    }
}
