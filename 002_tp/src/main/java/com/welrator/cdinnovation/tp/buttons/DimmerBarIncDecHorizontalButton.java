/*
 * Builds and drives a horizontal touch-panel control made of three parts side by side: a left push
 * button, a dimmer bar in the middle and a right push button. Presses on the whole control are
 * turned into each part's local coordinates. Bar gestures and analog values go to the middle bar,
 * while presses on the side buttons call the decrement and increment callbacks of the remote
 * ButDimmerBarIncDec peer and play a sound. Instances come from getNewInstance or clone, which
 * both ask the factory for a fresh peer and give its virtual peer id to the bar. Editor properties
 * are reshaped once per edited area, when that area's cached set is still empty.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.canvasobjects.WestCenterEastArea;
import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.InputNoneReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.property.StateProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagIntegerProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.object.ImageButtonCanvasObject;
import com.welrator.cdinnovation.tp.sound.TpSound;
import com.welrator.eib.ObjId;
import com.welrator.eib.ui.ButDimmerBarIncDec;
import com.welrator.eib.ui.HndAnalog;
import com.welrator.eib.ui.HndState;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * In the code below, areas[0] is the left button, areas[1] the bar and areas[2] the right button;
 * hit tests subtract the widths of the parts to their left.
 */
public class DimmerBarIncDecHorizontalButton extends WestCenterEastArea implements
        HndAnalog, HndState {

    /**
     * If creating the remote peer throws, vComponent stays null and the method still builds the
     * control, using the caller's peerID instead of a virtual one.
     */
    public static WestCenterEastArea getNewInstance(int x, int y, int width,
            int height, UIFactoryIface factory, ObjId peerID, ObjectCanvas canvas) {
        UIComponent vComponent = null;
        try {
            vComponent = factory.newUIComponent(ButDimmerBarIncDec.class);
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        // The side buttons are built with an empty label, zero position and size, and null for the
        // last two arguments.
        PushReleaseButton west = new PushReleaseButton("", 0, 0, 0, 0,
                null, null);
        west.setCanvas(canvas);
        west.setShowType(false);

        // peerID is the fallback: it is kept when no peer was created or when asking the peer for
        // its virtual id fails.
        ObjId vPeerId = peerID;
        try {
            vPeerId = (vComponent != null) ? vComponent.getVirtualPeerId() : peerID;
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        // The bar gets the same id as the compound control, so both address one peer.
        DimmerBarHorizontalButton center = new DimmerBarHorizontalButton(0, 0, 0, 0, factory, vPeerId);
        center.setCanvas(canvas);
        center.setShowType(false);

        PushReleaseButton east = new PushReleaseButton("", 0, 0, 0, 0,
                null, null);
        east.setCanvas(canvas);
        east.setShowType(false);

        return new DimmerBarIncDecHorizontalButton(x, y, width, height, west,
                center, east, factory, vPeerId);
    }

    protected DimmerBarIncDecHorizontalButton(int x, int y, int width, int height,
            BasicRectangleCanvasObject west, BasicRectangleCanvasObject center,
            BasicRectangleCanvasObject east, UIFactoryIface factory, ObjId peerID) {
        super("", x, y, width, height, G2DUtil.TYPE_DIMMER_BAR_INC_DEC_HORIZONTAL_BUTTON,
                factory, peerID, west, center, east, true, false);
    }

    @Override
    public int getInputType() {
        return inputType;
    }

    /* Handling of Bar */
    /**
     * Called in case of press event on canvas.
     * @param x
     * @param y
     */
    @Override
    public void barPressed(int x, int y) {
        // Canvas coordinates become bar-local ones by removing the control origin and the left
        // button width; e.g. control at x=100 with a 40-wide left button, canvas x=150 gives bar
        // x=10.
        areas[1].barPressed(x - this.x
                - areas[0].getWidth(), y - this.y);
    }

    /**
     * Called in case of move event on canvas.
     * @param x
     * @param y
     */
    @Override
    public void barMoved(int x, int y) {
        areas[1].barMoved(x - this.x
                - areas[0].getWidth(), y - this.y);
    }

    /**
     * Called in case of release event on canvas.
     * @param x
     * @param y
     */
    @Override
    public void barReleased(int x, int y) {
        areas[1].barReleased(x - this.x
                - areas[0].getWidth(), y - this.y);
    }

    /**
     * Checks whether the bar is touched at the given canvas position.
     * @param x
     * @param y
     */
    @Override
    public boolean isBarTouched(int x, int y) {
        // isTouched reports a hit with a value of zero or more; a negative value means the point
        // is outside the bar.
        return (areas[1].isTouched(
                x - this.x - areas[0].getWidth(), y - this.y) >= 0);
    }

    /* Analog values are delegated to the bar part. */
    public void setAnalog(double min, double max, double value) {
        // The bar must implement HndAnalog for this cast; a RemoteException is logged and the new
        // value is dropped.
        try {
            ((HndAnalog) areas[1]).setAnalog(min, max, value);
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
    }

    public void setAnalog(double value) {
        try {
            ((HndAnalog) areas[1]).setAnalog(value);
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
    }

    public double getAnalog() {
        try {
            return ((HndAnalog) areas[1]).getAnalog();
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
            // On a remote failure the getters return fixed defaults: 0.0 for the value and
            // minimum, and 100.0 for the maximum below.
            return 0.0;
        }
    }

    public double getAnalogMin() {
        try {
            return ((HndAnalog) areas[1]).getAnalogMin();
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
            return 0.0;
        }
    }

    public double getAnalogMax() {
        try {
            return ((HndAnalog) areas[1]).getAnalogMax();
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
            return 100.0;
        }
    }

    /* Interface equivalent to HndState.
     *  - setState
     *  - getState
     * Both button parts (image0 and image2) share the same state.
     */
    public void setState(int state) {
        //image0 and image2 have the same state
        ((ImageButtonCanvasObject) areas[0]).setCurrentState(state);
        ((ImageButtonCanvasObject) areas[2]).setCurrentState(state);
        // The bar keeps its own state; only the two buttons change before the control is
        // invalidated.
        invalidate();
    }

    public int getState() {
        // Reading only the left button is enough because setState always writes the same value to
        // both buttons.
        return ((ImageButtonCanvasObject) areas[0]).getCurrentState();
    }

    @Override
    public ArrayList getProperties() {
        // The empty-cache check must come before super.getProperties(), whose result this code
        // then expects to be stored in properties[currentEditedArea]; so the edits below run only
        // when the set for the edited area is rebuilt, not on every call.
        boolean reloadProp = false;
        if ((properties == null) || (properties[currentEditedArea] == null)) {
            reloadProp = true;
        }
        ArrayList arrayList = super.getProperties();
        if (reloadProp) {
            // Iterating a copy lets properties be removed from arrayList inside the loop without
            // breaking the for-each iterator.
            ArrayList toIterate = new ArrayList();
            toIterate.addAll(arrayList);
            for (Object object : toIterate) {
                if (object instanceof CanvasElementProperty) {
                    CanvasElementProperty cep = (CanvasElementProperty) object;

                    // Properties are matched by id suffix and removed from both the returned list
                    // and the cached set, so they stay gone on later calls that skip this block.
                    if (cep.getId().endsWith("w10") || cep.getId().endsWith("w11") || cep.getId().endsWith("ha9") || cep.getId().endsWith(
                            "ha10") || cep.getId().endsWith("w13")) {
                        //remove properties
                        arrayList.remove(cep);
                        properties[currentEditedArea].remove(cep);
                    }
                    // The property whose id ends in w12 is assumed to be an
                    // InputNoneReflectionProperty; any other type would fail this cast.
                    if (cep.getId().endsWith("w12")) {
                        ((InputNoneReflectionProperty) cep).forceVisible();
                    }
                    if (cep.getId().endsWith("w14.3")) {
                        // The labels match setPressed, where the right button sends the increment
                        // callbacks and the left one the decrement callbacks.
                        cep.setDisplayName("Right Part (Inc)");
                    }
                    if (cep.getId().endsWith("w14.1")) {
                        cep.setDisplayName("Left Part (Dec)");
                    }

                }
            }

            // Released and pushed state properties are added only when a side button is edited;
            // their last arguments 0 and 1 are the same state values that setPressed sets on the
            // buttons.
            if (currentEditedArea != 1) {
                //add released and pushed state properties
                StateProperty statePepReleased = new StateProperty(
                        "w15.1",
                        boolean.class,
                        "Released State",
                        "Released State",
                        this,
                        PropertyGroups.BUTTON_PART,
                        0);
                NetbeansUtil.addToSet(arrayList, statePepReleased);
                NetbeansUtil.addToSet(properties[currentEditedArea], statePepReleased);

                StateProperty statePepPushed = new StateProperty(
                        "w15.2",
                        boolean.class,
                        "Pushed State",
                        "Pushed State",
                        this,
                        PropertyGroups.BUTTON_PART,
                        1);
                NetbeansUtil.addToSet(arrayList, statePepPushed);
                NetbeansUtil.addToSet(properties[currentEditedArea], statePepPushed);
            }
            //add Input Type Properties
            TagIntegerProperty tag1 = new TagIntegerProperty("w10.1",
                    "Input Method", "Input Method",
                    true,
                    new String[]{"Left/Right", "Left/Right + Bar",
                "Left/Right + Keypad"},
                    "InputType",
                    false,
                    new Object[]{this},
                    (ObjectCanvas) canvas,
                    PropertyGroups.GENERAL);
            // The input method choice is bound to this control under the name InputType and placed
            // after the w8 entry; it offers three labels.
            NetbeansUtil.addAfterToSet(arrayList, "w8", tag1);
            NetbeansUtil.addAfterToSet(properties[currentEditedArea], "w8", tag1);

            // Step size accepts 0.1 to 100.0 and is bound to the bar, not to this control,
            // whichever area is being edited.
            CanvasElementReflectionProperty ref1 = new CanvasElementReflectionProperty(
                    "aa9.1",
                    double.class,
                    "Step Size (%)",
                    "Step Size (&)",
                    "StepSize",
                    true,
                    false, new Object[]{areas[1]},
                    ((ObjectCanvas) canvas),
                    PropertyGroups.GENERAL,
                    0.1,
                    100.0);
            // For the bar it follows ha8; for a button it follows w10.1, which is why the input
            // method property has to be inserted first.
            if (currentEditedArea == 1) {
                NetbeansUtil.addAfterToSet(arrayList, "ha8", ref1);
                NetbeansUtil.addAfterToSet(properties[currentEditedArea], "ha8", ref1);
            } else {
                NetbeansUtil.addAfterToSet(arrayList, "w10.1", ref1);
                NetbeansUtil.addAfterToSet(properties[currentEditedArea], "w10.1", ref1);
            }

            // The tag1 variable is reused; this choice of 1 to 4 steps per second is also bound to
            // the bar and placed after aa9.1, so it must be added after the step size property.
            tag1 = new TagIntegerProperty("aa10.1",
                    "Steps per sec",
                    "Steps per sec",
                    true,
                    new String[]{"1", "2", "3", "4"},
                    "StepsPerSec",
                    false,
                    new Object[]{areas[1]},
                    (ObjectCanvas) canvas,
                    PropertyGroups.GENERAL);
            NetbeansUtil.addAfterToSet(arrayList, "aa9.1", tag1);
            NetbeansUtil.addAfterToSet(properties[currentEditedArea], "aa9.1", tag1);
        }

        return arrayList;
    }

    /**
     * Clones this object, using a new peer component from the given factory.
     * @param factory
     * @return
     */
    @Override
    public Object clone(UIFactoryIface factory) {
        // With a null factory no peer is requested, so the clone ends up with a null virtual peer
        // id.
        UIComponent vComponent = null;
        try {
            vComponent = (factory != null) ?
                factory.newUIComponent(ButDimmerBarIncDec.class) : null;
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }

        // Each part is cloned on its own; only the bar receives the new peer component.
        BasicRectangleCanvasObject west = (BasicRectangleCanvasObject)
        areas[0].clone(factory);
        // At every clone a virtual peer identifier is created.
        BasicRectangleCanvasObject center =
            ((DimmerBarHorizontalButton) areas[1]).clone(factory, vComponent);
        BasicRectangleCanvasObject east = (BasicRectangleCanvasObject)
        areas[2].clone(factory);
        // The cloned parts and the clone itself are all given this object's canvas.
        west.setCanvas(canvas);
        center.setCanvas(canvas);
        east.setCanvas(canvas);
        ObjId vPeerId = null;
        try {
            vPeerId = (vComponent != null) ? vComponent.getVirtualPeerId() : null;
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        DimmerBarIncDecHorizontalButton clone =
            new DimmerBarIncDecHorizontalButton(x, y, width, height,
                west, center, east, factory, vPeerId);
        // The factory is set again through the override below so that the bar in the clone gets it
        // too, and duplicateFields runs only once the clone is fully built.
        clone.setCanvas(canvas);
        clone.setFactory(factory);
        duplicateFields(clone);
        return clone;
    }

    @Override
    public void setFactory(UIFactoryIface factory) {
        // The bar is given the factory before the compound control itself.
        areas[1].setFactory(factory);
        super.setFactory(factory);
    }

    @Override
    public Class getPeerClass() {
        return ButDimmerBarIncDec.class;
    }

    @Override
    public void setInputType(int inputType) {
        // Whatever input method is chosen, both side buttons are always set to input type 1; only
        // the bar receives the chosen value.
        this.inputType = inputType;
        areas[0].setInputType(1);
        areas[2].setInputType(1);
        areas[1].setInputType(inputType);
    }

    @Override
    public void setPeerID(ObjId peerID) {
        // Passing the id to the bar keeps the bar and the control on the same peer.
        areas[1].setPeerID(peerID);
        super.setPeerID(peerID);
    }

    /**
     * on press/release events we must pass the information to the corrisponding
     * parts.
     * @param state
     * @param x
     * @param y
     */
    @Override
    public void setPressed(boolean state, int x, int y) {
        // Hit tests work in control-local coordinates; the left button is tested with them
        // directly, while the right button is shifted by the left and bar widths, e.g. left 40,
        // bar 200, local x 260 gives right-button x 20.
        int localx = x - this.x;
        int localy = y - this.y;
        if (state) {
            // A press on the left button shows state 1 and sends onPushDec; a press on the right
            // one sends onPushInc. A press on the bar matches neither branch here.
            if (areas[0].isTouched(localx, localy) >= 0) {
                ((ImageButtonCanvasObject) areas[0]).setCurrentState(1);
                if (log.isDebugEnabled()) {
                    log.debug("onPushInc: factory_class " + factory.getClass() +
                              " peerID_class " + uiComponent + " ui_class " +
                              this.getClass() + " peer_id " + peerID);
                }
                try {
                    ((ButDimmerBarIncDec) uiComponent).onPushDec(this);
                } catch (RemoteException ex) {
                    log.error("Rmi Error: " + ex.getMessage(), ex);
                }
            } else if (areas[2].isTouched(localx - areas[0].getWidth() -
                                          areas[1].getWidth(), localy) >= 0) {
                ((ImageButtonCanvasObject) areas[2]).setCurrentState(1);
                if (log.isDebugEnabled()) {
                    log.debug("onPushDec: factory_class " + factory.getClass() +
                              " peerID_class " + uiComponent + " ui_class " +
                              this.getClass() + " peer_id " + peerID);
                }
                try {
                    ((ButDimmerBarIncDec) uiComponent).onPushInc(this);
                } catch (RemoteException ex) {
                    log.error("Rmi Error: " + ex.getMessage(), ex);
                }
            }
            // The press sound plays for any press on the control, including the bar or a point
            // outside both buttons.
            TpSound.play(TpSound.SND_PRESS);
        } else {
            // A release reaches a button only if the release point is still on it; the callback is
            // sent first and the button returns to state 0 afterwards.
            if (areas[0].isTouched(localx, localy) >= 0) {
                if (log.isDebugEnabled()) {
                    log.debug("onReleaseInc: factory_class " + factory.getClass() +
                              " peerID_class " + uiComponent + " ui_class " +
                              this.getClass() + " peer_id " + peerID);
                }
                try {
                    ((ButDimmerBarIncDec) uiComponent).onReleaseDec(this);
                } catch (RemoteException ex) {
                    log.error("Rmi Error: " + ex.getMessage(), ex);
                }
                ((ImageButtonCanvasObject) areas[0]).setCurrentState(0);
            } else if (areas[2].isTouched(localx - areas[0].getWidth() -
                                          areas[1].getWidth(), localy) >= 0) {
                if (log.isDebugEnabled()) {
                    log.debug("onReleaseDec: factory_class " + factory.getClass() +
                              " peerID_class " + uiComponent + " ui_class " +
                              this.getClass() + " peer_id " + peerID);
                }
                try {
                    ((ButDimmerBarIncDec) uiComponent).onReleaseInc(this);
                } catch (RemoteException ex) {
                    log.error("Rmi Error: " + ex.getMessage(), ex);
                }
                ((ImageButtonCanvasObject) areas[2]).setCurrentState(0);
            }
            // As with the press sound, the release sound plays wherever the release lands.
            TpSound.play(TpSound.SND_RELEASE);
        }
        // The pressed flag of the part under the point is updated after the callbacks and states
        // above.
        setAreasPressed(state, x, y);
    }

    /**
     * Applies the same left and right hit tests as setPressed; the bar's pressed flag is never
     * changed here, and a point on no button changes nothing.
     */
    public void setAreasPressed(boolean state, int x, int y) {
        x -= this.x;
        y -= this.y;
        if (areas[0].isTouched(x, y) >= 0) {
            areas[0].setPressed(state);
        } else if (areas[2].isTouched(x - areas[0].getWidth() -
                                      areas[1].getWidth(), y) >= 0) {
            areas[2].setPressed(state);
        }
    }
}
