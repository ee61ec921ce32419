/*
 * Puts a three-area on/off button on the canvas. The top area means On and the bottom area means
 * Off. Both report to a remote ButOnOff peer. The top and bottom areas always show the same state,
 * and the middle area stays at state 0. setPressed hit-tests a press against the top area and then
 * the bottom area. It optionally updates the state locally and calls onClickOn or onClickOff.
 * getNewInstance and clone both build the three sub-buttons, obtain a fresh peer id from the
 * factory, and pass everything to the protected constructor.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.canvasobjects.NorthCenterSouthArea;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.property.StateProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.object.ImageButtonCanvasObject;
import com.welrator.cdinnovation.tp.sound.TpSound;
import com.welrator.eib.ObjId;
import com.welrator.eib.ui.ButOnOff;
import com.welrator.eib.ui.Hnd2State;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class OnOffButton extends NorthCenterSouthArea implements Hnd2State {

    /**
     * Builds three empty PushReleaseButtons with no type label. These become the top, middle and
     * bottom areas.
     */
    public static NorthCenterSouthArea getNewInstance(int x, int y,
                                                      int width, int height, UIFactoryIface factory,
                                                      ObjId peerID, ObjectCanvas canvas) {
        PushReleaseButton area0 = new PushReleaseButton("", 0, 0, 0, 0,
                null, null);
        area0.setCanvas(canvas);
        area0.setShowType(false);

        PushReleaseButton area1 = new PushReleaseButton("", 0, 0, 0, 0,
                null, null);
        area1.setCanvas(canvas);
        area1.setShowType(false);

        PushReleaseButton area2 = new PushReleaseButton("", 0, 0, 0, 0,
                null, null);
        area2.setCanvas(canvas);
        area2.setShowType(false);

        UIComponent component = null;
        try {
            component = factory.newUIComponent(ButOnOff.class);
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }

        // Starts from the caller's peerID. If the factory returns no component, or
        // getVirtualPeerId throws, that id is kept instead of a fresh one.
        ObjId freshPeerId = peerID;

        try {
            freshPeerId = (component != null) ? component
                    .getVirtualPeerId() : peerID;
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }

        OnOffButton result = new OnOffButton(x, y, width, height, area0,
                area1, area2, factory, freshPeerId);

        return result;
    }

    protected OnOffButton(int x, int y, int width, int height,
                          BasicRectangleCanvasObject west,
                          BasicRectangleCanvasObject center, BasicRectangleCanvasObject east,
                          UIFactoryIface factory, ObjId peerID) {
        super("", x, y, width, height, G2DUtil.TYPE_ON_OFF_BUTTON,
                factory, peerID, west, center, east, true, false);
    }

    public int getState() {
        // The button's state is read from the top area alone. setState keeps the bottom area equal
        // to it.
        return ((ImageButtonCanvasObject) areas[0]).getCurrentState();
    }

    public ArrayList getProperties() {
        // Tested before the super call, so the state properties are added only when the edited
        // area's property set did not exist yet.
        boolean change = (properties == null)
                || (properties[currentEditedArea] == null);

        ArrayList list = super.getProperties();

        // The middle area (index 1) does not get the On and Off state properties. The top and
        // bottom areas get both, with state indices 1 and 0.
        if ((change) && (currentEditedArea != 1)) {
            StateProperty sp2 = new StateProperty("n15.2",
                    boolean.class, "On State", "On State", this, PropertyGroups.BUTTON_PART, 1);
            NetbeansUtil.addToSet(list, sp2);
            NetbeansUtil.addToSet(properties[currentEditedArea], sp2);

            StateProperty sp1 = new StateProperty("n15.1",
                    boolean.class, "Off State", "Off State", this, PropertyGroups.BUTTON_PART, 0);
            NetbeansUtil.addToSet(list, sp1);
            NetbeansUtil.addToSet(properties[currentEditedArea], sp1);
        }

        return list;
    }

    public Object clone(UIFactoryIface factory) {
        // Each area is cloned through the same factory, so every sub-button gets a peer of its
        // own.
        BasicRectangleCanvasObject area0 = (BasicRectangleCanvasObject) areas[0]
                .clone(factory);
        BasicRectangleCanvasObject area1 = (BasicRectangleCanvasObject) areas[1]
                .clone(factory);
        BasicRectangleCanvasObject area2 = (BasicRectangleCanvasObject) areas[2]
                .clone(factory);
        area0.setCanvas(canvas);

        area1.setCanvas(canvas);
        area2.setCanvas(canvas);

        UIComponent component = null;
        try {
            // A null factory leaves the clone without a peer id.
            component = factory != null ? factory
                    .newUIComponent(ButOnOff.class) : null;
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }

        ObjId freshPeerId = null;

        try {
            freshPeerId = (component != null) ? component
                    .getVirtualPeerId() : null;
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }

        OnOffButton object = new OnOffButton(x, y, width, height, area0,
                area1, area2, factory, freshPeerId);

        object.setCanvas(canvas);
        duplicateFields(object);

        return object;
    }

    public Class getPeerClass() {
        return ButOnOff.class;
    }

    public void setPressed(boolean pressed, int x, int y) {
        // Touches are ignored unless the input type is 1.
        if (inputType != 1) return;

        if (pressed) {
            TpSound.play(TpSound.SND_PRESS);
        } else {
            TpSound.play(TpSound.SND_RELEASE);
        }

        // Converts canvas coordinates into coordinates relative to the button, which is the frame
        // the areas' isTouched checks use.
        int localx = x - this.x;
        int localy = y - this.y;

        if (pressed) {
            if (areas[0].isTouched(localx, localy) >= 0) {
                // When the area has auto-update set, the state is changed locally before the peer
                // is told. The flag is also passed to onClickOn, so the peer knows whether the
                // display was already updated.
                if ((areas[0]).getAutoUpdate()) {
                    setState(1);
                }
                if (log.isDebugEnabled()) {
                    log.debug("onClickOn: factory_class " + factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
                }
                try {
                    ((ButOnOff) uiComponent).onClickOn(this, ((areas[0]).getAutoUpdate()));
                } catch (RemoteException ex) {
                    log.error("Rmi Error: "
                            + ex.getMessage(), ex);
                }

            } else if (areas[2].isTouched(localx, localy
                    - areas[0].getHeight()
                    - areas[1].getHeight()) >= 0) {
                if ((areas[2]).getAutoUpdate()) {
                    setState(0);
                }
                if (log.isDebugEnabled()) {
                    log.debug("onClickOff: factory_class "
                            + factory.getClass() + " peerID_class "
                            + uiComponent + " ui_class "
                            + this.getClass() + " peer_id "
                            + peerID);
                }
                try {
                    ((ButOnOff) uiComponent)
                            .onClickOff(this, (areas[2])
                                    .getAutoUpdate());
                } catch (RemoteException ex) {
                    log.error("Rmi Error: "
                            + ex.getMessage(), ex);
                }

            }
        }
        // Release only plays a sound here. The superclass still receives both press and release.
        super.setPressed(pressed, x, y);
    }

    public void setState(int state) {
        ((ImageButtonCanvasObject) areas[0])
                .setCurrentState(state);
        ((ImageButtonCanvasObject) areas[1]).setCurrentState(0);
        ((ImageButtonCanvasObject) areas[2])
                .setCurrentState(state);
        invalidate();
    }
}
