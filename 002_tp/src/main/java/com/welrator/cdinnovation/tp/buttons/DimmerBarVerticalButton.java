package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.canvasobjects.BarVerticalCanvasObject;
import com.welrator.cdinnovation.tp.installer.netbeans.property.AnalogCurrentValueProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.Utils;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.ModalDialogShownException;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.SetDoubleValueKeypadDialog;
import com.welrator.cdinnovation.tp.sound.TpSound;
import com.welrator.eib.ObjId;
import com.welrator.eib.ctrl.EibTimerTask;
import com.welrator.eib.ui.ButDimmerBar;
import com.welrator.eib.ui.ButDimmerBarIncDec;
import com.welrator.eib.ui.HndAnalog;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.awt.Font;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Our own implementation of the eibPC dimmerbar UI component, for vertical mode.
 * 
 */
public class DimmerBarVerticalButton extends BarVerticalCanvasObject implements HndAnalog {

    /** Last touched y position, followed by the continuous input mode. */
    protected transient int lastMouseY;
    
    /**
     * Constructor.
     * 
     * @param x Our x position relative to the origin of the containing canvas.
     * @param y Our y position relative to the origin of the containing canvas.
     * @param width Our width.
     * @param height Our height.
     * @param inFactory The eibPC factory that created us.
     * @param inHandlerId The ID of the handler associated at the creation of this component, and returned by the factory.
     */
    public DimmerBarVerticalButton(int x, int y, int width, int height, UIFactoryIface inFactory, ObjId inHandlerId) {
        // The number passed to the superclass is used as given; its meaning is defined there.
        super(x, y, width, height, inFactory, inHandlerId, G2DUtil.TYPE_DIMMER_BAR_VERTICAL_BUTTON);
    }

    
    /** 
     * {@inheritDoc}
     */
    public ArrayList getProperties() {
        // This is evaluated before the superclass call, so the entries below are replaced only on
        // a call made while no visual properties exist yet. Later calls return the list as the
        // superclass gives it.
        boolean change = (visualProps == null || visualProps.size() == 0); 
        ArrayList list = super.getProperties();
        if (change) {
            ListIterator iter = list.listIterator();
            while (iter != null && iter.hasNext()) {
                Object obj = iter.next();
                if (obj instanceof CanvasElementProperty) {
                    CanvasElementProperty property = (CanvasElementProperty)obj;
                    // Entries ending in va30 or va31 are dropped from the editor. No id can end in
                    // both va30 and va29 or va37, so set() is never reached after remove() on the
                    // same entry. That call order would throw IllegalStateException.
                    if (property.getId().endsWith("va30")
                            || property.getId().endsWith("va31")) {
                        iter.remove();
                    }
                    if (property.getId().endsWith("va29")) {
                        // The current value is offered as a percentage through
                        // AnalogCurrentValueProperty, matching the percent scale used by getAnalog
                        // and setAnalog.
                        iter.set(new AnalogCurrentValueProperty("va29", 
                            Double.TYPE, 
                            "Current Value %", 
                            "Current Value", 
                            "CurrentValue", 
                            true, 
                            false, 
                            new Object[]{this}, 
                            (ObjectCanvas)canvas, 
                            PropertyGroups.BAR_NUMERIC));
                    }
                    
                    if (property.getId().endsWith("va37")) {
                        // Display resolution can be edited within 0.4 to 100.0.
                        iter.set(new CanvasElementReflectionProperty("va37", 
                            Double.TYPE, 
                            "Display Resolution", 
                            "Display Resolution", 
                            "UnitChangeMeasure", 
                            true, 
                            false, 
                            new Object[]{this}, 
                            (ObjectCanvas)canvas, 
                            PropertyGroups.BAR_NUMERIC, 
                            0.4, 
                            100.0));
                    }
                
                    
                }
            }
        }
        return list;
    }
    
    /**
     * Called when the bar is pressed.
     * 
     * @param touchX x position of the touch.
     * @param touchY y position of the touch.
     */
    public void barPressed(int touchX, int touchY) {
        // inputType 2 opens a keypad and inputType 1 is direct touch. Any other type ignores the
        // press.
        if (inputType == 2) {
           // keypad input
           TpSound.play(TpSound.SND_PRESS);
           doKeypad();
        } else if (inputType == 1) {
            // While the finger is down, setAnalog calls are ignored, so incoming values cannot
            // move the bar under the finger. barReleased clears the flag again.
            ignoreSetAnalog = true;
            // inputMode 0 jumps to the touched position. inputMode 1 lets the ticker move the
            // value towards the finger.
            if (inputMode == 0) {
                doJumpTo(touchX, touchY);
            } else if (inputMode == 1) {
                // The ticker reads this position, so it must be set before the ticker starts. Its
                // first step runs immediately.
                lastMouseY = touchY;
                startTicker();
            }
        }
    }
    
    /**
     * Called when the pressed finger is moved over the bar.
     * 
     * @param touchX x position of the touch.
     * @param touchY y position of the touch.
     */
    public void barMoved(int touchX, int touchY) {
        if (inputType == 1) {
            if (inputMode == 0) {
                doJumpTo(touchX, touchY);
            } else if (inputMode == 1) {
                // Continuous mode only records the position. TickerTask applies it on its next
                // run.
                lastMouseY = touchY;
            }
        }
    }
    
    /**
     * Called when the pressed finger is released over the bar.
     * 
     * @param touchX x position of the touch.
     * @param touchY y position of the touch.
     */
    public void barReleased(int touchX, int touchY) {
        // This is called for every input type. stopTicker creates the task if it is missing, so
        // releasing without a running ticker is harmless.
        stopTicker();
        if (inputType == 1) {
            ignoreSetAnalog = false;
        }
    }
    
    /**
     * Returns true if the given point is within the bar's range.
     * 
     * @param touchX x position of the touch.
     * @param touchY y position of the touch.
     * @return true if we should handle the touch.
     */
    public boolean isBarTouched(int touchX, int touchY) {
        // The bounds are inclusive on all four edges. A touch exactly on the right or bottom
        // border still counts.
        return ((touchX - getX() >= 0) && (touchY - getY() >= 0) && (touchX - getX() <= getWidth()) && (touchY - getY() <= getHeight()));
    }

    /** 
     * {@inheritDoc}
     */
    public void setAnalog(double min, double max, double value) {
        // NaN is mapped to mid-scale before the ignore check. The incoming value is a percentage
        // and is converted with fromPercent.
        if (Double.isNaN(value)) {
            value = 50.0;
        }
        if (ignoreSetAnalog) {
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug("setAnalog: min " + min + " max " + max + " val "
                    + value + " factory_class " + factory.getClass()
                    + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
        }
        setCurrentValue(fromPercent(value));
        repaint();
    }
    
    /** 
     * {@inheritDoc}
     */
    public void setAnalog(double value) {
        // This follows the same rules as the three-argument form. NaN becomes 50 percent, and
        // input is ignored while the bar is being dragged.
        if (Double.isNaN(value)) {
            value = 50.0;
        }
        if (ignoreSetAnalog) {
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug("setAnalog: value " + value + " factory_class " + factory.getClass()
                    + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
        }
        setCurrentValue(fromPercent(value));
        repaint();
    }
    
    /** 
     * {@inheritDoc}
     */
    public double getAnalogMin() {
        if (log.isDebugEnabled()) {
            log.debug("getAnalogMin: factory_class " + factory.getClass()
                    + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
        }
        return minValue;
    }
    
    /** 
     * {@inheritDoc}
     */
    public double getAnalogMax() {
        if (log.isDebugEnabled()) {
            log.debug("getAnalogMax: factory_class " + factory.getClass()
                    + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
        }
        return maxValue;
    }

    /** 
     * {@inheritDoc}
     */
    public Object clone(UIFactoryIface inFactory) {
        // With a null factory, or when either remote call fails, the duplicate gets a null peer id
        // rather than this object's id.
        UIComponent freshComponent = null;
        try {
            freshComponent = (inFactory != null ? 
                    inFactory.newUIComponent(com.welrator.eib.ui.ButDimmerBar.class) : null);
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        ObjId freshPeerId = null;
        try {
            freshPeerId = (freshComponent != null ? freshComponent.getVirtualPeerId() : null);
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        DimmerBarVerticalButton duplicate = new DimmerBarVerticalButton(x, y, width, height, inFactory, 
                freshPeerId);
        // This variant sets the canvas on the duplicate. The two-argument clone below does not.
        duplicate.setCanvas(canvas);
        duplicateFields(duplicate);
        return duplicate;
    }
    
    /** 
     * {@inheritDoc}
     */
    public BasicRectangleCanvasObject clone(UIFactoryIface inFactory, UIComponent freshComponent) {
        ObjId freshPeerId = null;
        try {
            freshPeerId = (freshComponent != null ? freshComponent.getVirtualPeerId() : null);
        } catch (RemoteException ex) {
            log.error("Rmi Error: " + ex.getMessage(), ex);
        }
        DimmerBarVerticalButton duplicate = new DimmerBarVerticalButton(x, y, width, height, inFactory, freshPeerId);
        duplicateFields(duplicate);
        return duplicate;
    }

    /**
     * Called to set the current value of the bar.
     * 
     * @param touchX x position of the touch.
     * @param touchY y position of the touch.
     */
    protected void doJumpTo(int touchX, int touchY) {
        //calculate the corresponding value for the current pointer location
        double value;
        // Touches at or above the top inset give the maximum, and touches in the bottom inset band
        // give the minimum. The bottom inset is used as the offset at both ends.
        if (touchY <= getY() + insets.bottom) {
            value = maxValue;
        } else if (touchY >= getY() + getHeight() - insets.bottom) {
            value = minValue;
        }  else {
            // For example, with min 0, max 100 and numBarLength 200, a touch 50 px below the top
            // inset gives 100 - 50 * 100 / 200 = 75.
            value = maxValue - 
                    (touchY - getY() - insets.bottom) * Math.abs(maxValue - minValue) / (numBarLength);
        }

        setCurrentValue(value);
        
        // Any peer that is not a ButDimmerBar is treated as a ButDimmerBarIncDec. The peer
        // receives the value as a percentage.
        if (uiComponent instanceof ButDimmerBar) {
            try {
               ((ButDimmerBar)uiComponent).onAnalog(this, getAnalog());
            } catch (RemoteException ex) {
               log.error("Rmi Error: " + ex.getMessage(), ex);
            }
        } else {
            try {
                ((ButDimmerBarIncDec)uiComponent).onAnalog(this, getAnalog());
            } catch (RemoteException ex) {
                log.error("Rmi Error: " + ex.getMessage(), ex);
            }
        }
        repaint();
    }
   
    /**
     * Returns the current value of the bar.
     * 
     * @return The current value.
     */
    public double getAnalog() {
        if (log.isDebugEnabled()) {
            log.debug("getAnalog: factory_class " + factory.getClass()
                        + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
        }
        // currentValue is kept in the bar's own min..max units. It is reported in percent.
        return toPercent(currentValue);
    }
    
    /**
     * Brings up a keypad dialog where the value can be set by keyboard. This is only called if 
     * the input type is keypad.
     */
    protected void doKeypad() {
        try {
            // The dialog works in raw units bounded by minValue and maxValue. Only the value sent
            // to the peer is converted to percent.
            SetDoubleValueKeypadDialog dialog = new SetDoubleValueKeypadDialog(df, new Font("Arial", Font.PLAIN, 12), Utils.getTopLevelParent(getCanvas().getParent()),  
                    (keypadTitle != null ? keypadTitle : "Set Value:"), (keypadTitle != null ? keypadTitle : "Set Value:"),
                    currentValue, minValue, maxValue);
            // Cancelling leaves the value unchanged and sends nothing.
            if (dialog.okPressed()) {
                double rawValue = dialog.getSelectedValue();
                setCurrentValue(rawValue);
                
                if (log.isDebugEnabled()) {
                    log.debug("onAnalog: peerID_class " + uiComponent + " value " + currentValue);
                }
                if (uiComponent instanceof ButDimmerBar) {
                    try {
                        ((ButDimmerBar)uiComponent).onAnalog(this, toPercent(currentValue));
                    } catch (RemoteException ex) {
                        log.error("Rmi Error: " + ex.getMessage(), ex);
                    }
                } else {
                    try {
                        ((ButDimmerBarIncDec)uiComponent).onAnalog(this, toPercent(currentValue));
                    } catch (RemoteException ex) {
                        log.error("Rmi Error: " + ex.getMessage(), ex);
                    }
                }
                
                repaint();
            }
        } catch (ModalDialogShownException e) {
        }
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
        return com.welrator.eib.ui.ButDimmerBar.class;
    }
    
    
    private transient TickerTask tickerTask = null;
    /**
     * Creation is synchronized so that concurrent callers share a single task instance.
     */
    private synchronized void initTickerTask() {
        if (tickerTask == null) {
            tickerTask = new TickerTask();
        }
    }
    private void startTicker() {
        // Cancelling first makes sure the task exists and that no earlier schedule is still
        // running.
        stopTicker();
        tickerTask.run();
        // Adding one keeps the divisor from being zero. For example, 4 steps per second gives 1000
        // / 5 = 200 ms between runs.
        long delay = 1000 / (getStepsPerSec() + 1);
        
        getTimer().scheduleAtFixedRate(tickerTask, delay, delay);      
    }
    private void stopTicker() {
        initTickerTask();
        tickerTask.cancel();
    }
    
    
    /**
     * Task that continuously changes the bar value, if the input mode is set to continous.
     * 
     * @see #startTicker()
     */
    private class TickerTask extends EibTimerTask {
        
        public void run() {
            int h_Y = handleCtrlPoint.getCtrlPointLocatonY();
            // This is the finger's distance from the knob's control point. A negative value means
            // the finger is above the knob.
            int a_difference = lastMouseY - getY() - h_Y;
    
            // The threshold is one step in pixels. For example, numBarLength 200 and stepSize 5
            // give 10 px. The sign of stepSize is ignored.
            if (Math.abs(a_difference) > numBarLength / (double)100 * Math.abs(stepSize)) {
                // the mouse pointer is more than one step off the knob center -> continuous change
                if (a_difference < 0) {
                    // increase
                    setCurrentValue(currentValue + 
                            Math.abs(maxValue - minValue) / (double)100 * Math.abs(stepSize));
                } else {
                    // decrease
                    setCurrentValue(currentValue - 
                            Math.abs(maxValue - minValue) / (double)100 * Math.abs(stepSize));
                }
            } else {
                //calculate the corresponding value for the current pointer location
                double value = maxValue - ((lastMouseY - getY() - insets.bottom) *
                    Math.abs(maxValue - minValue) / numBarLength);

                setCurrentValue(value);
            }
            
            // Each tick sends the new percentage to the peer, so holding the finger still keeps
            // sending updates.
            if (uiComponent instanceof ButDimmerBar) {
                try {
                    ((ButDimmerBar)uiComponent).onAnalog(DimmerBarVerticalButton.this, getAnalog());
                } catch (RemoteException ex) {
                    log.error("Rmi Error: " + ex.getMessage(), ex);
                }
            } else {
                try {
                    ((ButDimmerBarIncDec)uiComponent).onAnalog(DimmerBarVerticalButton.this, getAnalog());
                } catch (RemoteException ex) {
                    log.error("Rmi Error: " + ex.getMessage(), ex);
                }
            }

            repaint(); 
        }
    }

}
