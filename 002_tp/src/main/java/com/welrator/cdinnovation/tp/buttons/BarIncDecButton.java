/*
 * Composite widget that stacks three areas: a push-release button (areas[0]), a bar (areas[1]) and
 * a second push-release button (areas[2]). Analog calls go to the bar and state calls go to the
 * two buttons. Touch coordinates are made local to each area by subtracting the widget origin and
 * the heights of the areas above it. Pressing the first button steps the bar up and pressing the
 * third steps it down, once at once and then repeatedly on a timer until release. getProperties
 * edits the inherited property sheet the first time it is built for an area.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.canvasobjects.NorthCenterSouthArea;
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
import com.welrator.eib.ObjId;
import com.welrator.eib.ctrl.EibTimerTask;
import com.welrator.eib.ui.ButBarIncDec;
import com.welrator.eib.ui.HndAnalog;
import com.welrator.eib.ui.HndState;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

public class BarIncDecButton extends NorthCenterSouthArea implements HndAnalog, HndState {

    // Init
    public static NorthCenterSouthArea getNewInstance(int x, int y, int wi, int hi, UIFactoryIface factory, ObjId peerID, ObjectCanvas canvas) {

        // If the RMI call fails, peer stays null and the caller's peerID is used instead.
        UIComponent peer=null;
        try {
            peer = factory.newUIComponent( ButBarIncDec.class );
        } catch (RemoteException e) {
            BarIncDecButton.log.error("Rmi Error: " + e.getMessage(), e);
        }
        // Both buttons are built with zero bounds and no factory or peer id; only the bar gets the
        // virtual peer id.
        PushReleaseButton nw = new PushReleaseButton("", 0,0,0,0, null, null);
        nw.setCanvas(canvas);
        nw.setShowType(false);
        ObjId virtualPeerID=peerID;
        try {
            virtualPeerID=peer!=null?peer.getVirtualPeerId():peerID;
        } catch (RemoteException e) {
            BarIncDecButton.log.error("Rmi Error: " + e.getMessage(), e);
        }
        BarButton bb = new BarButton(0,0,0,0, factory, virtualPeerID);
        bb.setCanvas(canvas);
        bb.setShowType(false);
        PushReleaseButton so = new PushReleaseButton("", 0,0,0,0, null, null);
        so.setCanvas(canvas);
        so.setShowType(false);
        // The order nw, bb, so fixes the indexes 0, 1 and 2 that every other method uses.
        return new BarIncDecButton(x, y, wi, hi, nw, bb, so, factory, virtualPeerID);
    }

    protected BarIncDecButton(int x, int y, int wi, int hi, BasicRectangleCanvasObject nw, BasicRectangleCanvasObject bb, BasicRectangleCanvasObject so, UIFactoryIface factory, ObjId peerId) {
        super("", x, y, wi, hi, G2DUtil.TYPE_BAR_INC_DEC_BUTTON, factory, peerId, nw, bb, so, true, false);

    }

    // CONTROL FACADE FUNC START
    @Override
    public int getInputType() {
          return inputType;
    }
    public void barPressed(int mx,int my)
    {
        // Bar-local coordinates: with x=100, y=50 and a first-area height of 20, a press at
        // (110,80) reaches the bar as (10,10).
        areas[1].barPressed(mx-x,my-y-areas[0].getHeight());
    }
    public void barMoved(int mx,int my)
    {
        areas[1].barMoved(mx-x,my-y-areas[0].getHeight());
    }
    public void barReleased(int mx,int my)
    {
        areas[1].barReleased(mx-x,my-y-areas[0].getHeight());
    }
    public boolean isBarTouched(int mx,int my)
    {
        // isTouched returns a negative value when the point is outside the area.
        return areas[1].isTouched(mx-x,my-y-areas[0].getHeight())>=0;
    }
    public void setAnalog(double min, double max, double value)
    {
        // RMI failures here and in the other analog methods are logged and swallowed.
        try { ((HndAnalog)areas[1]).setAnalog(min,max,value); } catch (RemoteException e) { BarIncDecButton.log.error("Rmi Error: " + e.getMessage(), e); }
    }
    public void setAnalog(double value)
    {
    	try { ((HndAnalog)areas[1]).setAnalog(value); } catch (RemoteException e) { BarIncDecButton.log.error("Rmi Error: " + e.getMessage(), e); }
    }
    public double getAnalog()
    {
        // On RMI failure the getters fall back to 0 for the value and minimum.
        try { return ((HndAnalog)areas[1]).getAnalog(); } catch (RemoteException e) { BarIncDecButton.log.error("Rmi Error: " + e.getMessage(), e); }
        return 0;
    }
    public double getAnalogMin()
    {
        try { return ((HndAnalog)areas[1]).getAnalogMin(); } catch (RemoteException e) { BarIncDecButton.log.error("Rmi Error: " + e.getMessage(), e); }
        return 0;
    }
    public double getAnalogMax()
    {
        try { return ((HndAnalog)areas[1]).getAnalogMax(); } catch (RemoteException e) { BarIncDecButton.log.error("Rmi Error: " + e.getMessage(), e); }
        // On RMI failure the maximum falls back to 100.0.
        return 100.0;
    }
    /**
     * Both buttons get the same state; invalidate() schedules a repaint.
     */
    public void setState(int newState) {
    	((ImageButtonCanvasObject)areas[0]).setCurrentState(newState);
        ((ImageButtonCanvasObject)areas[2]).setCurrentState(newState);
    	invalidate();
    }
    public int getState() {
    	// Only the first button is read; setState keeps both equal, but setPressed changes one
    	// button at a time.
    	return ((ImageButtonCanvasObject)areas[0]).getCurrentState();
    }
    // CONTROL FACADE FUNC END

    public ArrayList getProperties() {
        // Checked before super.getProperties(), which the code below relies on to fill
        // properties[currentEditedArea]. The extra edits run only when that slot was empty, so
        // they are not repeated on later calls.
        boolean regenerateProperties = (properties == null) || (properties[currentEditedArea] == null);
        ArrayList props = super.getProperties();
        if (regenerateProperties) {

            // The loop walks a copy because it removes entries from props while iterating.
            ArrayList temp = new ArrayList();
            temp.addAll(props);
            for(Iterator i = temp.iterator(); i.hasNext(); ) {
                Object obj = i.next();
                if (obj instanceof CanvasElementProperty) {
                    CanvasElementProperty canvasProp = (CanvasElementProperty) obj;
                    // Inherited entries whose ids end in these suffixes are dropped from both the
                    // returned list and the cached set.
                    if (canvasProp.getId().endsWith("n10") || canvasProp.getId().endsWith("n11") ||
                            canvasProp.getId().endsWith("va9") || canvasProp.getId().endsWith("va10") || canvasProp.getId().endsWith("n13")) {
                        props.remove(canvasProp);
                        properties[currentEditedArea].remove(canvasProp);
                    }
                    if (canvasProp.getId().endsWith("n12")) {
                        ((InputNoneReflectionProperty)canvasProp).forceVisible();
                    }
                }
            }
            // The released and pushed state properties apply only to the button areas, not to the
            // bar.
            if (currentEditedArea != 1) {
                StateProperty stateProp0 = new StateProperty("n15.1", boolean.class, "Released State", "Released State", this, PropertyGroups.BUTTON_PART, 0);
                NetbeansUtil.addToSet(props, stateProp0);
                NetbeansUtil.addToSet(properties[currentEditedArea], stateProp0);
                StateProperty stateProp1 = new StateProperty("n15.2", boolean.class, "Pushed State", "Pushed State", this, PropertyGroups.BUTTON_PART, 1);
                NetbeansUtil.addToSet(props, stateProp1);
                NetbeansUtil.addToSet(properties[currentEditedArea], stateProp1);
            }
            // The three labels map to input types 0 to 2, set through setInputType; the entry goes
            // after "n8".
            TagIntegerProperty intProp = new TagIntegerProperty("n10.1", "Input Method", "Input Method", true, new String[] {"Up/Down", "Up/Down + Bar", "Up/Down + Keypad"}, "InputType", false, new Object[] {this}, (ObjectCanvas) canvas, PropertyGroups.GENERAL);
            NetbeansUtil.addAfterToSet(props, "n8", intProp);
            NetbeansUtil.addAfterToSet(properties[currentEditedArea], "n8", intProp);
            // Step size in percent, limited to 0.1 through 100.0, is bound to the bar rather than
            // to this widget.
            CanvasElementReflectionProperty floatProp = new CanvasElementReflectionProperty("aa9.1", double.class, "Step Size (%)", "Step Size (%)", "StepSize", true, false, new Object[] {areas[1]}, (ObjectCanvas) canvas, PropertyGroups.GENERAL, 0.1, 100.0);
            // In the bar area it follows "va8"; in the other areas it follows the "n10.1" entry
            // added just above.
            if (currentEditedArea == 1) {
                NetbeansUtil.addAfterToSet(props, "va8", floatProp);
                NetbeansUtil.addAfterToSet(properties[currentEditedArea], "va8", floatProp);
            } else {
                NetbeansUtil.addAfterToSet(props, "n10.1", floatProp);
                NetbeansUtil.addAfterToSet(properties[currentEditedArea], "n10.1", floatProp);
            }
            // Steps per second is also bound to the bar and is placed after the step size entry.
            TagIntegerProperty stepsProp = new TagIntegerProperty("aa10.1", "Steps per sec", "Steps per sec", true, new String[] {"1", "2", "3", "4"}, "StepsPerSec", false, new Object[] {areas[1]}, (ObjectCanvas) canvas, PropertyGroups.GENERAL);
            NetbeansUtil.addAfterToSet(props, "aa9.1", stepsProp);
            NetbeansUtil.addAfterToSet(properties[currentEditedArea], "aa9.1", stepsProp);
        }
        return props;
    }

    public Object clone(UIFactoryIface factory) {
        UIComponent clonedPeer=null;
        try {
            // A null factory gives no new peer, and the clone then gets a null peer id.
            clonedPeer=factory!=null?factory.newUIComponent( ButBarIncDec.class ):null;
        } catch (RemoteException e1) {
            BarIncDecButton.log.error("Rmi Error: " + e1.getMessage(), e1);
        }
        BasicRectangleCanvasObject nw = (BasicRectangleCanvasObject) areas[0].clone(factory);
        // The bar is cloned with the new peer; the buttons are cloned with the factory alone.
        BasicRectangleCanvasObject bb = ((BarButton)areas[1]).clone(factory,clonedPeer);
        BasicRectangleCanvasObject so = (BasicRectangleCanvasObject) areas[2].clone(factory);
        nw.setCanvas(canvas);
        bb.setCanvas(canvas);
        so.setCanvas(canvas);
        ObjId ret=null;
        try {
            ret=clonedPeer!=null?clonedPeer.getVirtualPeerId():null;
        } catch (RemoteException e) {
            BarIncDecButton.log.error("Rmi Error: " + e.getMessage(), e);
        }
        // The clone keeps this widget's position and size.
        BarIncDecButton obj = new BarIncDecButton(x, y, width, height, nw, bb, so, factory, ret);
        obj.setCanvas(canvas);
        obj.setFactory(factory);
        // duplicateFields copies the remaining fields onto the new object.
        duplicateFields(obj);
        return obj;
    }

    /**
     * Injects the specified factory into the bar area and then into the rest of the component.
     * @param factory
     * the factory to propagate
     */
    public void setFactory(UIFactoryIface factory) {
        areas[1].setFactory(factory);
        super.setFactory(factory);
    }

    public Class getPeerClass() {
        return ButBarIncDec.class;
    }

    /**
     * Both buttons always use input type 1; only the bar takes the chosen type.
     */
    public void setInputType(int type) {
        inputType = type;
        areas[0].setInputType(1);
        areas[2].setInputType(1);
        areas[1].setInputType(type);
    }

    public void setPeerID(ObjId peerId) {
        // The bar receives the same peer id before the widget itself does.
        areas[1].setPeerID(peerId);
    	super.setPeerID(peerId);
    }

    // Touch-Stuff
  	public void setPressed(boolean trans, int trueX, int trueY) {
  		// The third area starts below the first two; with heights 20 and 60, a widget-local y of
  		// 95 becomes 15 inside it.
  		int dialogX = (trueX-x);
  		int dialogY = (trueY-y);
  		if (trans) {
  			if (areas[0].isTouched(dialogX, dialogY)>=0) {
  				// The first button steps up (decrement false); the third steps down.
  				startTicker(false);
  				((ImageButtonCanvasObject)areas[0]).setCurrentState(1);
  			} else if (areas[2].isTouched(dialogX, dialogY-areas[0].getHeight()-areas[1].getHeight())>=0) {
  				startTicker(true);
  				((ImageButtonCanvasObject)areas[2]).setCurrentState(1);
  			}
  		} else {
  			// Any release stops the ticker, wherever the pointer ends up.
  			stopTicker();
  			if (areas[0].isTouched(dialogX, dialogY)>=0) {
  				((ImageButtonCanvasObject)areas[0]).setCurrentState(0);
  			} else if (areas[2].isTouched(dialogX, dialogY-areas[0].getHeight()-areas[1].getHeight())>=0) {
  				((ImageButtonCanvasObject)areas[2]).setCurrentState(0);
  			}
  		}
  		// After the image state changes, the pressed flag is passed to whichever button was hit.
  		setAreasPressed(trans, trueX, trueY);
  	}

  	/**
  	 * Points on the bar match neither branch, so bar touches are left to the barPressed, barMoved
  	 * and barReleased methods.
  	 */
  	public void setAreasPressed(boolean trans, int trueX, int trueY) {
  		int dialogX = (trueX-x);
  		int dialogY = (trueY-y);
  		if (areas[0].isTouched(dialogX, dialogY)>=0) {
  			areas[0].setPressed(trans);
  		} else if (areas[2].isTouched(dialogX, dialogY-areas[0].getHeight()-areas[1].getHeight())>=0) {
  			areas[2].setPressed(trans);
  		}
  	}

  	/**
  	 * Transient, so it is not serialized; it is created lazily by initTickerTask.
  	 */
  	private transient TickerTask tickerTask = null;

  	/**
  	 * Synchronized so that concurrent callers create only one task.
  	 */
  	private synchronized void initTickerTask() {
  		if (tickerTask == null) {
  			tickerTask = new TickerTask();
  		}
  	}

 	/**
 	 * Each run moves the bar by one step, in the direction set in the decrement field.
 	 */
 	private class TickerTask extends EibTimerTask {
  		private boolean decrement = false;

  		public void run() {
        if (decrement) {
  				((BarButton)areas[1]).doStepDown();
  			} else {
  				((BarButton)areas[1]).doStepUp();
  			}
  		}
	}

    /**
     * stopTicker first creates the task if needed and cancels any running schedule.
     */
    private void startTicker(boolean decrement) {
        stopTicker();
		tickerTask.decrement = decrement;
        // The first step happens at once, before the timer starts.
        tickerTask.run();
        // The period is 1000 ms divided by steps per second plus one: a value of 1 gives 500 ms,
        // and 3 gives 250 ms.
        long initialDelayDelta = 1000L / (((BarButton)areas[1]).getStepsPerSec() + 1);
   		getTimer().scheduleAtFixedRate(tickerTask, initialDelayDelta, initialDelayDelta);
  	}

  	private void stopTicker() {
  		// Creating the task here means the cancel below never sees a null task, even on the first
  		// release.
  		initTickerTask();
  		tickerTask.cancel();
  	}

}
