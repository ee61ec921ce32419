/*
 * Offers a shared palette entry that arms the last-used touch-panel editor's canvas with a tool
 * for creating push-release buttons. getAction's Runnable sets the status text and installs an
 * ElementCreatorUITool if an editor has been used and it is not showing an MDSDataObject. Whenever
 * the tool's factory is asked for an element, it registers a ButPressRelease peer in the page's
 * EIB project and logs it at debug level. It then wraps the peer's virtual id in a new
 * PushReleaseButton.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import com.welrator.cdinnovation.tp.buttons.PushReleaseButton;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElementFactory;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.tool.ElementCreatorUITool;
import com.welrator.eib.ui.ButPressRelease;
import com.welrator.eib.ui.UIComponent;

import java.rmi.RemoteException;

import org.apache.log4j.Logger;
import org.openide.awt.StatusDisplayer;

public class PushReleaseButtonPaletteItem extends BasicPaletteItem {

    private static final PushReleaseButtonPaletteItem instance = new PushReleaseButtonPaletteItem();
    private static final Logger log = Logger.getLogger(PushReleaseButtonPaletteItem.class);

    public static PushReleaseButtonPaletteItem getInstance() {
        return instance;
    }

    @Override
    public Runnable getAction(final Type type) {
        return new Runnable() {

            @Override
            public void run() {
                StatusDisplayer.getDefault().setStatusText(getName());

                EditorTopComponent etp = ChangeManager.getDefault().getLastUsed();
                // Otherwise nothing but the status text changes.
                if (etp != null && !(etp.getTPEditor().getTP() instanceof MDSDataObject)) {
                    final ObjectCanvas objectCanvas = etp.getTPEditor().getObjectCanvas();
                    objectCanvas.setUITool(new ElementCreatorUITool(objectCanvas, new CanvasElementFactory() {

                        @Override
                        public CanvasElement getElement() {
                            // The peer goes to the project of the page being edited. That project
                            // is marked changed before the peer is created, so a failed placement
                            // still leaves it dirty.
                            final TPProject prj = objectCanvas.getTPProject();
                            prj.setEibProjectChanged(true);
                            // The peer must exist before the button, since the button is
                            // constructed from comp.getVirtualPeerId().
                            UIComponent comp = prj.getEibProject().newUIComponent(ButPressRelease.class);
                            // The log line records the runtime class of the EIB project whose
                            // newUIComponent created the peer.
                            log.debug("Created PushRelease peer: factory_class " + prj.getEibProject().getClass() + " peer " + comp);
                            try {
                                // Push-release buttons start at 0,0 at 120 by 120, with an empty
                                // first argument.
                                return new PushReleaseButton("", 0, 0, 120, 120, prj.getEibProject(), comp.getVirtualPeerId());
                            } catch (RemoteException ex) {
                                // RemoteException is checked and getElement declares none, so it
                                // leaves as an unchecked NullPointerException.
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
        return "PushReleaseButtonPalette";
    }

    @Override
    public Type[] getSubTypes() {
        // Filed under TP_ANYTYPE, the group that PaletteItem.getType gives PushReleaseButton
        // elements.
        return new Type[]{TP_ANYTYPE};
    }
}
