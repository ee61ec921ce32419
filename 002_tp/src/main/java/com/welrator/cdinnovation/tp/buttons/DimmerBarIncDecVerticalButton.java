/*
 * Implements a vertical dimmer control made of three stacked areas: an upper increment button, a
 * dimmer bar, and a lower decrement button. The code treats these as areas[0], areas[1] and
 * areas[2], in the order they are passed to the superclass constructor. Touch coordinates arrive
 * in canvas space, and each handler subtracts this object's x and y, plus the heights of any areas
 * above the target, before asking that area whether it was hit. Analog value calls go to the bar,
 * and button state goes to the two end buttons. Presses on the end buttons are reported to the
 * ButDimmerBarIncDec peer component. getProperties tailors the inherited editor property list, and
 * clone builds a copy with its own peer component.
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
import com.welrator.cdinnovation.tp.sound.TpSound;
import com.welrator.eib.ObjId;
import com.welrator.eib.ui.ButDimmerBarIncDec;
import com.welrator.eib.ui.HndAnalog;
import com.welrator.eib.ui.HndState;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

//Vertical dimmer bar with an increment button on top and a decrement button below
public class DimmerBarIncDecVerticalButton extends NorthCenterSouthArea implements HndAnalog, HndState{

    /**
     * Asks the factory for a new ButDimmerBarIncDec component. If that call fails, component stays
     * null and the caller's peerID is used instead. The bar is built with the resulting id, so the
     * bar and the composite share one peer. The two end buttons start with zero bounds and no
     * factory or peer.
     */
    public static NorthCenterSouthArea getNewInstance(int x, int y, int width, int height, UIFactoryIface factory, ObjId peerID, ObjectCanvas canvas){
        UIComponent component=null;
        try{
            component= factory.newUIComponent(ButDimmerBarIncDec.class);
        }catch(RemoteException ex){
            log.error("Rmi Error: "+ex.getMessage(), ex);
        }

        PushReleaseButton b1= new PushReleaseButton("", 0, 0, 0, 0,null,null);
        b1.setCanvas(canvas);
        b1.setShowType(false);

        // Starts from the caller's id, so a RemoteException from getVirtualPeerId still leaves a
        // usable id.
        ObjId freshPeerId=peerID;
        try{
            freshPeerId=(component!=null)?component.getVirtualPeerId():peerID;
        }catch(RemoteException ex){
            log.error("Rmi Error: "+ex.getMessage(), ex);
        }

        DimmerBarVerticalButton b2= new DimmerBarVerticalButton(0, 0, 0, 0,factory,freshPeerId);
        b2.setCanvas(canvas);
        b2.setShowType(false);

        PushReleaseButton b3= new PushReleaseButton("",0, 0, 0, 0,null,null);
        b3.setCanvas(canvas);
        b3.setShowType(false);

        return new DimmerBarIncDecVerticalButton(x, y, width, height,
                b1, b2, b3 , factory,freshPeerId);

    }

    protected DimmerBarIncDecVerticalButton(int x, int y, int width, int height,
            BasicRectangleCanvasObject b1,BasicRectangleCanvasObject b2,BasicRectangleCanvasObject b3,UIFactoryIface factory, ObjId peerID){

        super("", x, y, width, height,G2DUtil.TYPE_DIMMER_BAR_INC_DEC_VERTICAL_BUTTON, factory, peerID, b1, b2, b3, true, false);

        
    }

    public int getInputType(){
        return inputType;
    }

    /**
     * Converts to bar-local coordinates. For example, with this object at y=100 and an upper
     * button 40 high, a touch at y=150 reaches the bar as y=10.
     */
    public void barPressed(int x, int y){
        areas[1].barPressed(x-this.x, y-this.y-areas[0].getHeight());
    }

    public void barMoved(int x, int y){
        areas[1].barMoved(x-this.x, y-this.y-areas[0].getHeight());
    }

    public void barReleased(int x, int y){
        areas[1].barReleased(x-this.x, y-this.y-areas[0].getHeight());
    }

    public boolean isBarTouched(int x, int y){
        // isTouched signals a hit with a value of 0 or more, and a miss with a negative value.
        return areas[1].isTouched(x-this.x, y-this.y-areas[0].getHeight())>=0;
    }

    /**
     * Delegates to the bar. A RemoteException is logged and swallowed, so the caller sees no
     * failure.
     */
    @Override
    public void setAnalog(double min, double max, double value){
        try{
            ((HndAnalog)areas[1]).setAnalog(min, max, value);
        }catch(RemoteException ex){
            log.error("Rmi Error: "+ex.getMessage(), ex);
        }
    }

    @Override
    public void setAnalog(double value){
        try{
            ((HndAnalog)areas[1]).setAnalog(value);
        }catch(RemoteException ex){
            log.error("Rmi Error: "+ex.getMessage(), ex);
        }
    }

    /**
     * Returns 0 if the remote call fails.
     */
    @Override
    public double getAnalog(){
        try{
            return ((HndAnalog)areas[1]).getAnalog();
        }catch(RemoteException ex){
            log.error("Rmi Error: "+ex.getMessage(), ex);
        }
        return 0;
    }

    @Override
    public double getAnalogMin(){
        try{
            return ((HndAnalog)areas[1]).getAnalogMin();
        }catch(RemoteException ex){
            log.error("Rmi Error: "+ex.getMessage(),ex);
        }
        return 0;
    }

    @Override
    public double getAnalogMax(){
        // Returns 100.0 if the remote call fails, so a broken link reports a 0..100 range.
        try{
            return ((HndAnalog)areas[1]).getAnalogMax();
        }catch(RemoteException ex){
            log.error("Rmi Error: "+ex.getMessage(),ex);
        }
        return 100.0;
    }

    @Override
    public void setState(int state){
        ((ImageButtonCanvasObject)areas[0]).setCurrentState(state);
        ((ImageButtonCanvasObject)areas[2]).setCurrentState(state);
        invalidate();
    }

    @Override
    public int getState(){
        // Reads only the upper button, relying on setState keeping both buttons equal.
        return ((ImageButtonCanvasObject)areas[0]).getCurrentState();
    }

    @Override
    public ArrayList getProperties(){
        // Evaluated before the super call, which fills properties[currentEditedArea]. Because of
        // this, the edits below run only the first time the property set for the current area is
        // built, and are not applied again on later calls.
        boolean change= properties==null || properties[currentEditedArea]==null;
        ArrayList list= super.getProperties();
        if(change){
            
            // Iterates over a copy because removing from list while iterating it would throw
            // ConcurrentModificationException.
            ArrayList toIterate = new ArrayList();
            toIterate.addAll(list);
            
            Iterator iterator = toIterate.iterator();
            while(iterator.hasNext()){
                Object o=iterator.next();
                if(o instanceof CanvasElementProperty){
                    CanvasElementProperty property=(CanvasElementProperty)o;
                    // endsWith matches whole suffixes, so "n10" is removed but the "n10.1"
                    // property added below is not affected.
                    if(property.getId().endsWith("n10")||property.getId().endsWith("n11")||property.getId().endsWith("va9")||property.getId().endsWith("va10")||property.getId().endsWith("n13")){
                        list.remove(property);
                        properties[currentEditedArea].remove(property);
                    }
                    // The cast assumes the property whose id ends in "n12" is an
                    // InputNoneReflectionProperty; any other type throws ClassCastException.
                    if (property.getId().endsWith("n12")) {
                        ((InputNoneReflectionProperty) property).forceVisible();
                    }
                    if (property.getId().endsWith("n14.3")) {
                        property.setDisplayName("Lower Part (Dec)");
                    }
                    if (property.getId().endsWith("n14.1")) {
                        property.setDisplayName("Upper Part (Inc)");
                    }
                }
            }

            // Released and pushed state properties are added only when an end button (area 0 or 2)
            // is being edited. Their values 0 and 1 match the states set in setPressed.
            if(currentEditedArea!=1){
                StateProperty sp1= new StateProperty("n15.1", boolean.class, "Released State", "Released State",this,PropertyGroups.BUTTON_PART,0);
                NetbeansUtil.addToSet(list,sp1);
                NetbeansUtil.addToSet(properties[currentEditedArea],sp1);

                StateProperty sp2= new StateProperty("n15.2", boolean.class,"Pushed State","Pushed State",this,PropertyGroups.BUTTON_PART,1);
                NetbeansUtil.addToSet(list, sp2);
                NetbeansUtil.addToSet(properties[currentEditedArea],sp2);
            }

            // The choice index 0..2 is bound through the "InputType" property on this object,
            // which leads to setInputType. It is placed after "n8" in both the returned list and
            // the cached set.
            TagIntegerProperty ti1=new TagIntegerProperty("n10.1", "Input Method", "Input Method" , true, new String[]{"Up/Down","Up/Down + Bar","Up/Down + Keypad"}, "InputType", false,new Object[]{this},(ObjectCanvas)this.canvas, PropertyGroups.GENERAL);
            NetbeansUtil.addAfterToSet(list, "n8", ti1);
            NetbeansUtil.addAfterToSet(properties[currentEditedArea], "n8", ti1);

            // The range is 0.1 to 100.0, and the value is bound to the bar's StepSize. When the
            // bar is edited it goes after "va8"; otherwise it goes after the "n10.1" property just
            // added, so ti1 must be inserted first.
            CanvasElementReflectionProperty c1=new CanvasElementReflectionProperty("aa9.1", double.class, "Step Size (%)" , "Step Size (&)", "StepSize", true, false, new Object[]{areas[1]},(ObjectCanvas)this.canvas, PropertyGroups.GENERAL,0.1,100.0);
            if(currentEditedArea==1){
                NetbeansUtil.addAfterToSet(list, "va8", c1);
                NetbeansUtil.addAfterToSet(properties[currentEditedArea], "va8", c1);
            }else{
                NetbeansUtil.addAfterToSet(list, "n10.1", c1);
                NetbeansUtil.addAfterToSet(properties[currentEditedArea], "n10.1", c1);
            }

            // Bound to the bar's StepsPerSec and anchored after "aa9.1", so it depends on c1
            // already being in the list.
            TagIntegerProperty c2=new TagIntegerProperty("aa10.1", "Steps per sec", "Steps per sec", true, new String[]{"1","2","3","4"},"StepsPerSec",false,new Object[]{areas[1]},(ObjectCanvas)canvas, PropertyGroups.GENERAL);
            NetbeansUtil.addAfterToSet(list, "aa9.1", c2);
            NetbeansUtil.addAfterToSet(properties[currentEditedArea], "aa9.1", c2);

        }

        return list;
    }

    /**
     * Creates a new peer component only when a factory is given. The bar clone receives that
     * component, while the end buttons are cloned with the factory alone.
     */
    public Object clone(UIFactoryIface factory){
        UIComponent component=null;
        try{
            component= (factory!=null)?factory.newUIComponent(ButDimmerBarIncDec.class):null;
        }catch(RemoteException ex){
            log.error("Rmi Error: "+ex.getMessage(), ex);
        }

        BasicRectangleCanvasObject b1=(BasicRectangleCanvasObject)areas[0].clone(factory);
        BasicRectangleCanvasObject b2=((DimmerBarVerticalButton)areas[1]).clone(factory,component);
        BasicRectangleCanvasObject b3=(BasicRectangleCanvasObject)areas[2].clone(factory);

        b1.setCanvas(canvas);
        b2.setCanvas(canvas);
        b3.setCanvas(canvas);

        // Stays null when no component was created, so the clone never reuses this object's peer
        // id.
        ObjId freshPeerId=null;
        try{
            freshPeerId=(component!=null)?component.getVirtualPeerId():null;
        }catch(RemoteException ex){
            log.error("Rmi Error: "+ex.getMessage(), ex);
        }

        // setFactory runs after setCanvas and before duplicateFields, so the bar area also gets
        // the factory.
        DimmerBarIncDecVerticalButton object= new DimmerBarIncDecVerticalButton(x, y, width, height,
                b1, b2, b3 , factory,freshPeerId);
        object.setCanvas(canvas);

        object.setFactory(factory);
        duplicateFields(object);
        return object;
    }

    public void setFactory(UIFactoryIface factory){
        // The bar needs its own factory reference in addition to the one the superclass stores.
        areas[1].setFactory(factory);
        super.setFactory(factory);
    }

    public Class getPeerClass() {
        return ButDimmerBarIncDec.class;
    }

    public void setInputType(int inputType){
        this.inputType=inputType;
        // The end buttons are always fixed to input type 1, and only the bar takes the chosen
        // input method.
        areas[0].setInputType(1);
        areas[2].setInputType(1);
        areas[1].setInputType(inputType);
    }

    public void setPeerID(ObjId peerID){
        // The bar and the composite keep the same peer id, matching the way getNewInstance builds
        // them.
        areas[1].setPeerID(peerID);
        super.setPeerID(peerID);
    }

    /**
     * Decides which end button the touch falls on. The lower button's y is offset by the upper and
     * bar heights: with heights 40 and 200, a local y of 250 reaches the lower button as 10. On
     * press, the button state is set to 1 before the remote onPush call. On release, the remote
     * onRelease call comes first and the state is reset to 0 after it. Touches on the bar match
     * neither branch, but the press or release sound still plays.
     */
    public void setPressed(boolean pressed, int x, int y){
        int localx=x-this.x;
        int localy=y-this.y;
        
        if(pressed){
            if(areas[0].isTouched(localx, localy)>=0){
                ((ImageButtonCanvasObject)areas[0]).setCurrentState(1);
                if(log.isDebugEnabled())
                    log.debug("onPushInc: factory_class "+factory.getClass()+" peerID_class "+uiComponent+" ui_class "+this.getClass()+" peer_id "+peerID);
                try{
                    ((ButDimmerBarIncDec)uiComponent).onPushInc(this);
                }catch(RemoteException ex){
                    log.error("Rmi Error: "+ex.getMessage(), ex);
                }
            }else if(areas[2].isTouched(localx, localy-areas[0].getHeight()-areas[1].getHeight())>=0){
                ((ImageButtonCanvasObject)areas[2]).setCurrentState(1);
                if(log.isDebugEnabled())
                    log.debug("onPushDec: factory_class "+factory.getClass()+" peerID_class "+uiComponent+" ui_class "+this.getClass()+" peer_id "+peerID);
                try{
                    ((ButDimmerBarIncDec)uiComponent).onPushDec(this);
                }catch(RemoteException ex){
                    log.error("Rmi Error: "+ex.getMessage(), ex);
                }
            }
            // Plays on every press, including touches outside both end buttons.
            TpSound.play(TpSound.SND_PRESS);
        }else{
            if(areas[0].isTouched(localx, localy)>=0){
                if(log.isDebugEnabled())
                    log.debug("onReleaseInc: factory_class "+factory.getClass()+" peerID_class "+uiComponent+" ui_class "+this.getClass()+" peer_id "+peerID);
                try{
                    ((ButDimmerBarIncDec)uiComponent).onReleaseInc(this);
                }catch(RemoteException ex){
                    log.error("Rmi Error: "+ex.getMessage(), ex);
                }
                ((ImageButtonCanvasObject)areas[0]).setCurrentState(0);
            }else if(areas[2].isTouched(localx, localy-areas[0].getHeight()-areas[1].getHeight())>=0){
                if(log.isDebugEnabled())
                    log.debug("onReleaseDec: factory_class "+factory.getClass()+" peerID_class "+uiComponent+" ui_class "+this.getClass()+" peer_id "+peerID);
                try{
                    ((ButDimmerBarIncDec)uiComponent).onReleaseDec(this);
                }catch(RemoteException ex){
                    log.error("Rmi Error: "+ex.getMessage(), ex);
                }
                ((ImageButtonCanvasObject)areas[2]).setCurrentState(0);
            }
            TpSound.play(TpSound.SND_RELEASE);
        }
        
        // Passes the pressed flag on to the touched end button, separately from the state changes
        // above.
        setAreasPressed(pressed, x, y);
    }

    /**
     * Sets the pressed flag only on an end button. Bar touches do nothing here; they are handled
     * through barPressed, barMoved and barReleased.
     */
    public void setAreasPressed(boolean pressed, int x, int y) {
        int localx=x-this.x;
        int localy=y-this.y;
        // the lower button lies below the upper button and the bar
        if(areas[0].isTouched(localx, localy)>=0){
            areas[0].setPressed(pressed);
        }else if(areas[2].isTouched(localx, localy-areas[0].getHeight()-areas[1].getHeight())>=0){
            areas[2].setPressed(pressed);
        }
    }

}
