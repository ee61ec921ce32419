/*
 * A two-state image button that forwards presses and releases to its ButPressRelease peer.
 * setPressed plays the matching sound, sets state 1 on press or 0 on release, calls onPress or
 * onRelease on the peer and then passes the event to the superclass. getProperties adds Push State
 * and Release State entries and removes the inherited i10 and i8 properties when the lists are
 * first built. clone creates a new ButPressRelease peer through the factory and copies the fields
 * across.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.property.StateProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.objectcanvas.object.ImageButtonCanvasObject;
import com.welrator.cdinnovation.tp.sound.TpSound;
import com.welrator.eib.ObjId;
import com.welrator.eib.ui.ButPressRelease;
import com.welrator.eib.ui.Hnd2State;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

public class PushReleaseButton extends ImageButtonCanvasObject implements Hnd2State {

    public PushReleaseButton(String _text, int wx, int wy, int wwidth, int wheight, UIFactoryIface factory, ObjId peerID) {
        super(_text, wx, wy, wwidth, wheight, 2, factory, peerID, true, true, false, false, G2DUtil.TYPE_PUSH_RELEASE_BUTTON);
    }

    public int getState() {
        return getCurrentState();
    }

    @Override
    public ArrayList getProperties() {
        // Must be read before the super call, which fills visualProps; the edits below run only
        // once, on the call that first builds the lists.
        boolean change = (visualProps == null);
        ArrayList list = super.getProperties();
        if (change) {
            // "Push State" is bound to state 1 and "Release State" to state 0, matching the states
            // setPressed sets.
            StateProperty sp2 = new StateProperty("i10.2", boolean.class, "Push State", "Push State", this, PropertyGroups.BUTTON_PART, 1);
            list.add(3, sp2);

            visualProps.add(3, sp2);
            StateProperty sp1 = new StateProperty("i10.1", boolean.class, "Release State", "Release State", this, PropertyGroups.BUTTON_PART, 0);
            list.add(4, sp1);
            visualProps.add(4, sp1);

            // remove properties from list.
            ArrayList toIterate = new ArrayList();
            // Loops over a copy so entries can be removed from both lists during the loop; unlike
            // PageFlipButton, ids ending in i7 are kept.
            toIterate.addAll(list);
            for (Iterator iterator = toIterate.iterator(); iterator.hasNext();) {
                Object o = iterator.next();
                if (o instanceof CanvasElementProperty) {
                    CanvasElementProperty property = (CanvasElementProperty) o;
                    if (property.getId().endsWith("i10")) {
                        list.remove(property);
                        visualProps.remove(property);
                    } else if (property.getId().endsWith("i8")) {
                        list.remove(property);
                        visualProps.remove(property);
                    }
                }
            }
        }

        return super.getProperties();
    }

    @Override
    public Object clone(UIFactoryIface factory) {
        UIComponent component = null;
        try {
            // A null factory or a failed RMI call leaves the copy with a null peer id.
            component = (factory != null) ? factory.newUIComponent(ButPressRelease.class) : null;
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        ObjId freshPeerId = null;
        try {
            freshPeerId = (component != null) ? component.getVirtualPeerId() : null;
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        // init
        PushReleaseButton object = new PushReleaseButton(text, x, y, width, height, factory, freshPeerId);
        object.setCanvas(canvas);
        // clone super objects
        duplicateFields(object);
        return object;
    }

    @Override
    public Class getPeerClass() {
        return ButPressRelease.class;
    }

    @Override
    public void setPressed(boolean ppc, int px, int py) {
        // Presses and releases are ignored unless inputType is 1.
        if (inputType != 1) {
            return;
        } else {
            if (ppc) {
                TpSound.play(TpSound.SND_PRESS);
            } else {
                TpSound.play(TpSound.SND_RELEASE);
            }
            if (ppc) {
                // The guard avoids building the message string when debug logging is off.
                if (log.isDebugEnabled()) {
                    log.debug("onPress: factory_class " + factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
                }
                // The state is set before the peer call, so if the RMI call fails the button still
                // shows the pressed state and the error is only logged.
                setState(1);
                try {
                    ((ButPressRelease) uiComponent).onPress(this);
                } catch (RemoteException ex) {
                    log.error("Rmi Error: " + ex.getMessage(), ex);
                }
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("onRelease: factory_class " + factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
                }
                // On release the state returns to 0 before onRelease is sent, as with the press
                // path.
                setState(0);
                try {
                    ((ButPressRelease) uiComponent).onRelease(this);
                } catch (RemoteException ex) {
                    log.error("Rmi Error: " + ex.getMessage(), ex);
                }
            }
            // The superclass receives the event only after both the sound and the peer
            // notification.
            super.setPressed(ppc, px, py);
        }
    }

    /**
     * Used by setPressed; the state is stored and the object is then invalidated.
     */
    public void setState(int state) {
        setCurrentState(state);
        invalidate();
    }
}
