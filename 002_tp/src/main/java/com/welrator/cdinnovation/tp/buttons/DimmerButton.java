package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.canvasobjects.NorthCenterSouthArea;
import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.property.StateProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.object.ImageButtonCanvasObject;
import com.welrator.cdinnovation.tp.sound.TpSound;
import com.welrator.eib.ObjId;
import com.welrator.eib.ctrl.EibTimerTask;
import com.welrator.eib.ui.ButDimmer;
import com.welrator.eib.ui.Hnd2State;
import com.welrator.eib.ui.HndUI;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Our own implementation of the eibPC ButDimmer UI component.<BR>
 * Makes use of an ImageButtonCanvasObject for rendering the individual parts of the button.
 * 
 */
public class DimmerButton extends NorthCenterSouthArea implements Hnd2State {

    /** The time (ms) at which the dimmer button was last pressed. */
    protected transient long lastPressed;
    /** Task started when the user downs a control button. */
    protected transient EibTimerTask task;
   
    /**
     * Creates a new instance made of three push/release button areas without type display.
     */
    static public NorthCenterSouthArea getNewInstance(int x, int y, int width, int height, 
            UIFactoryIface inFactory, ObjId inHandlerId, ObjectCanvas canvas) {
        // The three parts start at size zero with no factory or peer. The composite's superclass
        // arranges them.
        PushReleaseButton westButton = new PushReleaseButton("", 0, 0, 0, 0, null, null);
        westButton.setCanvas(canvas);
        westButton.setShowType(false);
        PushReleaseButton middleButton = new PushReleaseButton("", 0, 0, 0, 0, null, null);
        middleButton.setCanvas(canvas);
        middleButton.setShowType(false);
        PushReleaseButton eastButton = new PushReleaseButton("", 0, 0, 0, 0, null, null);
        eastButton.setCanvas(canvas);
        eastButton.setShowType(false);
        
        UIComponent freshComponent = null;
        try {
            freshComponent = inFactory.newUIComponent(com.welrator.eib.ui.ButDimmer.class);
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        // If creating the peer fails, the handler id given by the caller is kept. clone, by
        // contrast, falls back to null.
        ObjId freshPeerId = inHandlerId;
        try {
            freshPeerId = (freshComponent != null ? freshComponent.getVirtualPeerId() : inHandlerId);
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        return new DimmerButton(x, y, width, height, westButton, middleButton, eastButton, inFactory, freshPeerId);
    }

    /**
     * Constructor.
     * 
     * @param x Our x position relative to the origin of the containing canvas.
     * @param y Our y position relative to the origin of the containing canvas.
     * @param width Our width.
     * @param height Our height.
     * @param west The western part of this composite button.
     * @param middle The middle part of this composite button.
     * @param east The eastern part of this composite button.
     * @param inFactory The eibPC factory that created us.
     * @param inHandlerId The ID of the handler associated at the creation of this component, and returned by the factory.
     */
    protected DimmerButton(int x, int y, int width, int height, BasicRectangleCanvasObject west, 
            BasicRectangleCanvasObject middle, BasicRectangleCanvasObject east, UIFactoryIface inFactory, 
            ObjId inHandlerId) {
        // The number passed to the superclass is used as given.
        super("", x, y, width, height, G2DUtil.TYPE_DIMMER_BUTTON, inFactory, inHandlerId, west, middle, east, true, false);
    }

    /**
     * Returns the current state of the button: 0 is off, 1 is on.
     * 
     * @return The current state of the button.
     * @see #setState(int)
     */
    public int getState() {
        // The state is read from the first area only. setState keeps the first and third areas
        // equal.
        return ((ImageButtonCanvasObject)areas[0]).getCurrentState();
    }
    
    /** 
     * {@inheritDoc}
     */
    public ArrayList getProperties() {
        // Checked before the superclass call, so the state entries are added only on a call where
        // the edited area has no cached properties yet.
        boolean change = (properties == null || properties[currentEditedArea] == null); 
        ArrayList list = super.getProperties();
        if (change) {
            
            ArrayList tmp = new ArrayList();
            tmp.addAll(list);
            Iterator iter = tmp.iterator();
            while (iter != null && iter.hasNext()) {
                Object obj = iter.next();
                if (obj instanceof CanvasElementProperty) {
                    CanvasElementProperty property = (CanvasElementProperty)obj;
                }
            }
            // the middle area has no on/off states
            if (currentEditedArea != 1) {
                StateProperty onState = 
                    new StateProperty("n15.2", boolean.class, "On State", "On State", this, PropertyGroups.BUTTON_PART, 1);
                list.add(onState);
                properties[currentEditedArea].add(onState);
                
                StateProperty offState = 
                    new StateProperty("n15.1", boolean.class, "Off State", "Off State", this, PropertyGroups.BUTTON_PART, 0);
                list.add(offState);
                properties[currentEditedArea].add(offState);
            }
        }
        return list;
    }
    
    /** 
     * {@inheritDoc}
     */
    public Object clone(UIFactoryIface inFactory) {
        BasicRectangleCanvasObject westClone = (BasicRectangleCanvasObject)areas[0].clone(inFactory);
        BasicRectangleCanvasObject middleClone = (BasicRectangleCanvasObject)areas[1].clone(inFactory);
        BasicRectangleCanvasObject eastClone = (BasicRectangleCanvasObject)areas[2].clone(inFactory);
        westClone.setCanvas(canvas);
        middleClone.setCanvas(canvas);
        eastClone.setCanvas(canvas);
        
        UIComponent freshComponent = null;
        try {
            freshComponent = (inFactory != null ? 
                    inFactory.newUIComponent(com.welrator.eib.ui.ButDimmer.class) : null);
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        ObjId freshPeerId = null;
        try {
            freshPeerId = (freshComponent != null ? freshComponent.getVirtualPeerId() : null);
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        DimmerButton duplicate = new DimmerButton(x, y, width, height, westClone, middleClone, eastClone, inFactory, 
                freshPeerId);
        duplicate.setCanvas(canvas);
        duplicateFields(duplicate);
        return duplicate;
    }
    
    /**
     * Overriden to nominate a concrete class that implements one of the UIComponent peer interfaces.<BR>
     * By overriding this method it is assured that the uiComponent member will be congruent
     * with the component type represented by this CanvasObject.<BR>
     * If no class is returned, class of the uiComponent in the standalone mode will not be checked.
     * 
     * @return The UIComponent-Peer class that should be generated and assigned.
     */
    public Class getPeerClass() {
        return com.welrator.eib.ui.ButDimmer.class;
    }
    
    /** 
     * {@inheritDoc}
     */
    public void setPressed(boolean inmousePressed, int inmouseX, int inmouseY) {
       
            // Only touch input type 1 is handled. Other types return without forwarding the event
            // to the superclass.
            if (inputType != 1) {
                return;
            }
            
            // get the coordinates relative to this canvas object
            int localx = inmouseX - x;
            int localy = inmouseY - y;
            
            if (!inmousePressed) {
                // get the duration of the button-press
                long mLsec = System.currentTimeMillis() - lastPressed;
                
                // Cancelling the pending hold task on release stops a hold event from firing after
                // a short click.
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                // The third area is tested with y shifted by the heights of the first two areas,
                // because the areas are stacked top to bottom.
                if (areas[0].isTouched(localx, localy) >= 0) {
                    // the "on" button has been clicked OR released
                    if (mLsec < (getLongPushDelay() * 1000d)) {
                        // button was CLICKED
                        TpSound.play(TpSound.SND_PRESS);
                        if (autoUpdate) {
                            setState(1);
                        }
                        if (log.isDebugEnabled()) {
                            log.debug("onClickOn: factory_class " + factory.getClass()
                                + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
                        }
                        try {
                            ((ButDimmer)uiComponent).onClickOn(this, autoUpdate);
                        } catch (RemoteException ex) {
                            log.error("Rmi Error: " + ex.getMessage(), ex);
                        }
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("onReleaseOn: factory_class " + factory.getClass()
                                + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
                        }
                        TpSound.play(TpSound.SND_RELEASE);
                        try {
                            ((ButDimmer)uiComponent).onReleaseOn(this, autoUpdate);
                        } catch (RemoteException ex) {
                            log.error("Rmi Error: " + ex.getMessage(), ex);
                        }
                    }
                    
                } else if (areas[2].isTouched(
                        localx, localy - areas[0].getHeight() 
                        - areas[1].getHeight()) >= 0) {
                    // the "off" button has been clicked OR released
                    if (mLsec < (getLongPushDelay() * 1000d)) {
                        TpSound.play(TpSound.SND_PRESS);
                        // button was CLICKED (pressed and released in less than the long push delay)
                        if (autoUpdate) {
                            setState(0);
                        }
                        if (log.isDebugEnabled()) {
                            log.debug("onClickOff: factory_class " + factory.getClass()
                                + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
                        }
                        try {
                            ((ButDimmer)uiComponent).onClickOff(this, autoUpdate);
                        } catch (RemoteException ex) {
                            log.error("Rmi Error: " + ex.getMessage(), ex);
                        }
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("onReleaseOff: factory_class " + factory.getClass()
                                + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
                        }
                        TpSound.play(TpSound.SND_RELEASE);
                        try {
                            ((ButDimmer)uiComponent).onReleaseOff(this, autoUpdate);
                        } catch (RemoteException ex) {
                            log.error("Rmi Error: " + ex.getMessage(), ex);
                        }
                    }
                }
            } else {
                // get the time at which the button was pressed
                lastPressed = System.currentTimeMillis();
                
                if (task != null) {
                    task.cancel();
                    task = null;
                }
                
                boolean leftPressed = false;
                boolean rightPressed = false;
                if (areas[0].isTouched(localx, localy) >= 0) {
                    leftPressed = true;
                    // Pressing "on" updates the display immediately. Pressing "off" changes the
                    // state only when clicked.
                    if (autoUpdate) {
                        setState(1);
                    }
                } else if (areas[2].isTouched(
                        localx, localy - areas[0].getHeight()
                        - areas[1].getHeight()) >= 0) {
                
                    rightPressed = true;
                }
                // A hold task is scheduled only when the press lands on the "on" or "off" part,
                // never on the middle.
                if (leftPressed || rightPressed) {
                    task = new RemindTask(this, leftPressed, rightPressed);
                    // The extra millisecond makes the hold fire strictly after the click
                    // threshold. A release at exactly the delay is therefore a release that
                    // follows a hold.
                    getTimer().schedule(task, (long)(getLongPushDelay() * 1000d) + 1);
                }
            }
            // forward the event even if neither on/off "button" was triggered
            super.setPressed(inmousePressed, inmouseX, inmouseY);
    }

    /**
     * Sets the current state of the button: 0 is off, 1 is on.
     * 
     * @param inState New current state.
     * @see #getState()
     */
    public void setState(int inState) {
        ((ImageButtonCanvasObject)areas[0]).setCurrentState(inState);
        ((ImageButtonCanvasObject)areas[1]).setCurrentState(0);
        ((ImageButtonCanvasObject)areas[2]).setCurrentState(inState);
        // The middle part is always reset to state 0. Only the two outer parts show on or off.
        invalidate();
    }
    
    /**
     * When both flags are set, "on" takes priority. The task fires once, after the long push
     * delay.
     */
    private class RemindTask extends EibTimerTask {
        private HndUI handler;
        private boolean leftPressed;
        private boolean rightPressed;
        public RemindTask(HndUI inhandler, boolean inleftPressed, boolean inrightPressed) {
            handler = inhandler;
            leftPressed = inleftPressed;
            rightPressed = inrightPressed;
        }
        
        public void run() {
            if (leftPressed) {
                if (log.isDebugEnabled()) {
                    // Inside this task, this.getClass() logs the task class rather than the button
                    // class.
                    log.debug("onHoldOn: factory_class " + factory.getClass()
                        + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
                }
                TpSound.play(TpSound.SND_LONG_PUSH);
                try {
                    ((ButDimmer)uiComponent).onHoldOn(handler, autoUpdate);
                } catch (RemoteException ex) {
                    log.error("Rmi Error: " + ex.getMessage(), ex);
                }
            } else if (rightPressed) {
                if (log.isDebugEnabled()) {
                    log.debug("onHoldOff: factory_class " + factory.getClass()
                        + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
                }
                TpSound.play(TpSound.SND_LONG_PUSH);
                try {
                    ((ButDimmer)uiComponent).onHoldOff(handler, autoUpdate);
                } catch (RemoteException ex) {
                    log.error("Rmi Error: " + ex.getMessage(), ex);
                }
            } 
        }
    }
    
}
