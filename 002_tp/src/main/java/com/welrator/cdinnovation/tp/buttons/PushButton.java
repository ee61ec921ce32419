/*
 * A factory and clone logic for an extended on/off button made of three push/release areas and
 * backed by a ButOnOffEx peer. getNewInstance builds three blank areas with no factory or peer,
 * attaches them to the canvas with their type display hidden, and passes them in order to the
 * constructor. The peer id comes from a new ButOnOffEx component when the factory can make one.
 * clone instead clones the existing areas with the given factory and creates its own peer in the
 * same way.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.canvasobjects.NorthCenterSouthArea;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.eib.ObjId;
import com.welrator.eib.ui.ButOnOffEx;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.rmi.RemoteException;

public class PushButton extends OnOffButton {

    /**
     * Creates a push button built from three push/release areas.
     */
    public static NorthCenterSouthArea getNewInstance(int x, int y, int width, int height, UIFactoryIface factory, ObjId peerID, ObjectCanvas canvas) {
        // Each area is built at zero size with no factory or peer, so the areas have no remote
        // peer of their own.
        PushReleaseButton area0 = new PushReleaseButton("", 0, 0, 0, 0, null, null);
        area0.setCanvas(canvas);
        area0.setShowType(false);
        PushReleaseButton area1 = new PushReleaseButton("", 0, 0, 0, 0, null, null);
        area1.setCanvas(canvas);
        area1.setShowType(false);
        PushReleaseButton area2 = new PushReleaseButton("", 0, 0, 0, 0, null, null);
        area2.setCanvas(canvas);
        area2.setShowType(false);

        UIComponent component = null;
        try {
            component = (factory != null) ? factory.newUIComponent(ButOnOffEx.class) : null;
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        // Falls back to the caller's peerID when the factory is null or either RMI call fails;
        // clone, by contrast, falls back to null.
        ObjId freshPeerId = peerID;
        try {
            freshPeerId = (component != null) ? component.getVirtualPeerId() : peerID;
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        return new PushButton(x, y, width, height, area0, area1, area2, factory, freshPeerId);
    }

    protected PushButton(int x, int y, int width, int height, BasicRectangleCanvasObject west, BasicRectangleCanvasObject center, BasicRectangleCanvasObject east, UIFactoryIface factory, ObjId peerID) {
        super(x, y, width, height, west, center, east, factory, peerID);
        // Overrides the type code set by the OnOffButton constructor with TYPE_ON_OFF_BUTTON_EXT.
        this.setType(G2DUtil.TYPE_ON_OFF_BUTTON_EXT);
    }

    @Override
    public Object clone(UIFactoryIface factory) {

        // Expects areas to hold at least three elements; each is cloned with the same factory, so
        // each cloned area asks for its own peer.
        BasicRectangleCanvasObject area0 = (BasicRectangleCanvasObject) areas[0].clone(factory);
        BasicRectangleCanvasObject area1 = (BasicRectangleCanvasObject) areas[1].clone(factory);
        BasicRectangleCanvasObject area2 = (BasicRectangleCanvasObject) areas[2].clone(factory);

        // The cloned areas are attached to this button's canvas before the new button is
        // constructed around them.
        area0.setCanvas(this.canvas);
        area1.setCanvas(this.canvas);
        area2.setCanvas(this.canvas);
        UIComponent component = null;
        try {
            component = (factory != null) ? factory.newUIComponent(ButOnOffEx.class) : null;
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        ObjId freshPeerId = null;
        try {
            freshPeerId = (component != null) ? component.getVirtualPeerId() : null;
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        PushButton object = new PushButton(x, y, width, height, area0, area1, area2, factory, freshPeerId);
        object.setCanvas(this.canvas);
        // Copies the remaining fields from this button onto the new one after its peer and canvas
        // are set.
        duplicateFields(object);
        return object;

    }

    @Override
    public Class getPeerClass() {
        return ButOnOffEx.class;
    }

}
