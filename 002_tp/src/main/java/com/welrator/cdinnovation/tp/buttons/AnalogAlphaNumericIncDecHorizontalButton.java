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
import com.welrator.eib.ctrl.EibTimerTask;
import com.welrator.eib.ui.ButAnalogAlphanumericIncDec;
import com.welrator.eib.ui.HndAnalog;
import com.welrator.eib.ui.HndState;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Button consisting of a left (decrease) and right (increase) button around
 * an analog alphanumeric display in the center.<br>
 */
public class AnalogAlphaNumericIncDecHorizontalButton extends WestCenterEastArea implements HndAnalog, HndState  {
 

  
  /************************ CONSTRUCTOR *************************/

  /**
   * Returns the instance of <b>AnalogAlphaNumericIncDecHorizontalButton</b> with the given parameters.<br><br>
   * Creates and initializes the <b>Canvas Object</b>, with the given parameters. The Button consists out of three areas. 
   * Left,center and right.Left and right are imagebuttons.The center Part is an AnalogAlphaNumericButton.<br>
   * @param x The initial x position of the Object icon on the Touchpanel/ Canvas.
   * @param y The initial y position of the Object icon on the Touchpanel/ Canvas.
   * @param width The initial width of the Object icon on the Touchpanel / Canvas.
   * @param height The initial height of the Object icon on the Touchpanel / Canvas.
   * @param factory The <b>UIFactoryIface</b> to build the <b>UIComponent</b> at the creation time.
   * @param peerID The peerID of the <b>UIComponent</b>, used if no new component could be created.
   * @param canvas The Canvas this object belongs to.
   */
  public static WestCenterEastArea getNewInstance(int x, int y, int width, int height,UIFactoryIface factory,ObjId peerID,ObjectCanvas canvas) {
    UIComponent c = null;
    try {
      // If the component cannot be created, c stays null and the given peerID is used instead.
      c=factory.newUIComponent(ButAnalogAlphanumericIncDec.class);
    } catch (RemoteException ex) {
      log.error("Rmi Error: "+ex.getMessage(),ex);
    }    
  	// The side parts are placeholder-sized buttons; the superclass lays out all three areas.
  	PushReleaseButton west=new PushReleaseButton("",0,0,0,0,null,null);
    west.setCanvas(canvas);
    west.setShowType(false);
    ObjId myPeerId=peerID;
    try {
      if(c!=null)
        myPeerId = c.getVirtualPeerId();
    } catch (RemoteException ex) {
      log.error("Rmi Error: "+ex.getMessage(),ex);
    }
  	AnalogAlphaNumericButton center=new AnalogAlphaNumericButton(0,0,0,0,factory,myPeerId);
    center.setCanvas(canvas);
    center.setShowType(false);
  	PushReleaseButton east=new PushReleaseButton("",0,0,0,0,null,null);
    east.setCanvas(canvas);
    east.setShowType(false);
    
    // Areas are passed in order west, center, east, so areas[0] is the left (Dec) part, areas[1]
    // the display and areas[2] the right (Inc) part.
    return new AnalogAlphaNumericIncDecHorizontalButton(x,y,width,height,west,center,east,factory,myPeerId);
  }

  /**
   * Protected Constructor.
   */
  protected AnalogAlphaNumericIncDecHorizontalButton(int x, int y, int width, int height,BasicRectangleCanvasObject west,BasicRectangleCanvasObject center,BasicRectangleCanvasObject east,UIFactoryIface factory,ObjId peerID) {
    // The superclass receives the three areas in west, center, east order.
    super("",x,y,width,height,G2DUtil.TYPE_ANALOG_ALPHANUMERIC_INC_DEC_HORIZONTAL_BUTTON,factory,peerID,west,center,east,true,false);
  }  


  /**
   * Get the Inputtype.
   */
  public int getInputType() {
    return inputType;
  } 
 
  
  /**
   * Defines the limit values and the value of the center <b>AnalogAlphaNumericButton</b>.
   * @param min New minimum value of the <b>AnalogAlphaNumericButton</b>.
   * @param max New maximum value of the <b>AnalogAlphaNumericButton</b>.
   * @param value New value of the <b>AnalogAlphaNumericButton</b>.
   */
  public void setAnalog(double min, double max,double value) {
    try {
      ((HndAnalog)areas[1]).setAnalog(min, max, value);
    } catch (RemoteException ex) {
      log.error("Rmi Error: "+ex.getMessage(),ex);
    }
  }
  
  /**
   * Defines the value of the center <b>AnalogAlphaNumericButton</b>.
   * @param v New value of the <b>AnalogAlphaNumericButton</b>. 
   */

  public void setAnalog(double v) {
    try {
      ((HndAnalog)areas[1]).setAnalog(v);
    } catch (RemoteException ex) {
      log.error("Rmi Error: "+ex.getMessage(),ex);
    }
  }
  
  /**
   * Get the actual analog value of the <b>AnalogAlphaNumericButton</b>.
   * @return Returns the actual analogvalue of this <b>AnalogAlphaNumericButton</b>.
   */
  public double getAnalog() {
    try {
      return ((HndAnalog)areas[1]).getAnalog();
    } catch (RemoteException ex) {
      log.error("Rmi Error: "+ex.getMessage(),ex);
    }
    // Fallback of 0 when the remote call fails.
    return 0;
  }
  
  /**
   * Get the minimum  value of the <b>AnalogAlphaNumericButton</b>..
   * @return Returns the actual minimum value of this <b>AnalogAlphaNumericButton</b>.
   */
  public double getAnalogMin() {
    try {
      return ((HndAnalog)areas[1]).getAnalogMin();
    } catch (RemoteException ex) {
      log.error("Rmi Error: "+ex.getMessage(),ex);
    }
    return 0;
  }
  
  /**
   * Get the maximum value of the <b>AnalogAlphaNumericButton</b>.
   * @return Returns the actual maximum value of this <b>AnalogAlphaNumericButton</b>.
   */
  public double getAnalogMax() {
    try {
      return ((HndAnalog)areas[1]).getAnalogMax();
    } catch (RemoteException ex) {
      log.error("Rmi Error: "+ex.getMessage(),ex);
    }
    // Fallback of 100 when the remote call fails, so min/max read as 0..100 in that case.
    return 100;
  }
  
  /**
   * Both side buttons always share one state; getState() reads it from the left part.
   */
  public void setState(int state) {
    ((ImageButtonCanvasObject)areas[0]).setCurrentState(state);
    ((ImageButtonCanvasObject)areas[2]).setCurrentState(state);
    invalidate();
  }  
  
  public int getState() {
    return ((ImageButtonCanvasObject)areas[0]).getCurrentState();
  }
  
  
  public ArrayList getProperties() {
    // The extra properties are added only while the property list for the edited area is still
    // being built the first time; later calls return the cached list without adding them again.
    boolean firstCall=(properties==null || properties[currentEditedArea]==null);
    ArrayList l=super.getProperties();
    if(firstCall) {
      ArrayList la=new ArrayList();
      // Iterates over a copy, because entries are removed from l inside the loop.
      la.addAll(l);
      for(ListIterator li=la.listIterator();li.hasNext();) {
        Object o=li.next();
        if(o instanceof CanvasElementProperty) {
          CanvasElementProperty cep=(CanvasElementProperty)o;
          // These inherited properties do not apply to this button and are removed from both the
          // returned list and the cached set.
          if(cep.getId().endsWith("w10") || cep.getId().endsWith("w11") || cep.getId().endsWith("w13")) {
            l.remove(cep);
            properties[currentEditedArea].remove(cep);
          }
          if(cep.getId().endsWith("w12")) {
            ((InputNoneReflectionProperty)cep).forceVisible();
          }
          if(cep.getId().endsWith("w14.3")) {
            cep.setDisplayName("Right Part (Inc)");
          }
          if(cep.getId().endsWith("w14.1")) {
            cep.setDisplayName("Left Part (Dec)");
          }
        }
      }
      // The Released/Pushed state properties only apply to the left and right image buttons, not
      // to the center display (area 1).
      if(currentEditedArea!=1) {
        // The last argument is the state value the property drives: 0 is released, 1 is pushed,
        // matching setPressed().
        StateProperty p15a=new StateProperty("w15.1",Boolean.TYPE,"Released State","Released State",this,PropertyGroups.BUTTON_PART,0);
        NetbeansUtil.addToSet(l,p15a);
        NetbeansUtil.addToSet(properties[currentEditedArea],p15a);
        StateProperty p15b=new StateProperty("w15.2",Boolean.TYPE,"Pushed State","Pushed State",this,PropertyGroups.BUTTON_PART,1);
        NetbeansUtil.addToSet(l,p15b);
        NetbeansUtil.addToSet(properties[currentEditedArea],p15b);
      }
      TagIntegerProperty p10=new TagIntegerProperty("w10.1","Input Method","Input Method",true,new String[]{"Left/Right", "Left/Right + Keypad"},
              "InputType",false, new Object[]{this}, (ObjectCanvas) super.canvas, PropertyGroups.GENERAL);
      NetbeansUtil.addAfterToSet(l,"w8",p10);
      NetbeansUtil.addAfterToSet(properties[currentEditedArea],"w8",p10);

      CanvasElementReflectionProperty cp=new CanvasElementReflectionProperty("aa9.1",Double.TYPE,"Step Size (%)","Step Size (&)","StepSize",
					true,false, new Object[]{areas[1]}, (ObjectCanvas) super.canvas, PropertyGroups.GENERAL,0.1,100.0);
	  // The step size sits after "aa6" when the center area is edited and after the input-method
	  // property otherwise.
	  if(currentEditedArea==1) {
	  	NetbeansUtil.addAfterToSet(l,"aa6",cp);
	    NetbeansUtil.addAfterToSet(properties[currentEditedArea],"aa6",cp);
	  } else {
        NetbeansUtil.addAfterToSet(l,"w10.1",cp);
        NetbeansUtil.addAfterToSet(properties[currentEditedArea],"w10.1",cp);
      }
      TagIntegerProperty cpi=new TagIntegerProperty("aa10.1","Steps per sec","Steps per sec",true,new String[]{"1", "2", "3", "4"},
              "StepsPerSec",false, new Object[]{areas[1]}, (ObjectCanvas) super.canvas, PropertyGroups.GENERAL);
      // Relies on "aa9.1" already being in the list, so the step size must be added before this.
      NetbeansUtil.addAfterToSet(l,"aa9.1",cpi);
      NetbeansUtil.addAfterToSet(properties[currentEditedArea],"aa9.1",cpi);

    }
    return l;
  }
  
  public Object clone(UIFactoryIface newFactory) {
    UIComponent c = null;
    try {
      c=(newFactory!=null)?newFactory.newUIComponent(ButAnalogAlphanumericIncDec.class) : null;
    } catch (RemoteException ex) {
      log.error("Rmi Error: "+ex.getMessage(),ex);
    }
    BasicRectangleCanvasObject left=(BasicRectangleCanvasObject)areas[0].clone(newFactory);
    // The center gets its own new peer component c, which is null when newFactory is null.
    BasicRectangleCanvasObject center=((AnalogAlphaNumericButton)areas[1]).clone(newFactory,c);
    BasicRectangleCanvasObject east=(BasicRectangleCanvasObject)areas[2].clone(newFactory);
    left.setCanvas(canvas);
    center.setCanvas(canvas);
    east.setCanvas(canvas);
    ObjId myPeerId=null;
    try {
      myPeerId = (c!=null) ? c.getVirtualPeerId() : null;
    } catch (RemoteException ex) {
      log.error("Rmi Error: "+ex.getMessage(),ex);
    }
    // The copy's peer id comes from the new component and is null when none was created.
    AnalogAlphaNumericIncDecHorizontalButton ab=new AnalogAlphaNumericIncDecHorizontalButton(x,y,width,height,left,center,east,newFactory,myPeerId);
    ab.setCanvas(canvas);
    ab.setFactory(newFactory);
    // Copies remaining fields onto the new instance after construction.
    duplicateFields(ab);
    return ab;
  }
  
  public void setFactory(UIFactoryIface newFactory) {
    // The center area keeps its own factory, so it is updated along with the superclass.
    areas[1].setFactory(newFactory);
    super.setFactory(newFactory);
  }
  

  /** -------------- EXT ----------------*/
  
  public Class getPeerClass() {
	return ButAnalogAlphanumericIncDec.class;  
	}
  
  public void setInputType(int it) {
    inputType=it;
    // The side arrows are always set to input type 1; only the center gets the chosen type.
    areas[0].setInputType(1);
    areas[2].setInputType(1);
	areas[1].setInputType(it);
  }
  
  public void setPeerID(ObjId pi) {
	// The peer id goes to the center display as well as the superclass, since the center is the
	// part bound to the peer.
	areas[1].setPeerID(pi);
    super.setPeerID(pi);
  }
  
  
  public void setPressed(boolean t,int x,int y) {
    if(t)
      TpSound.play(TpSound.SND_PRESS);
    else
      TpSound.play(TpSound.SND_RELEASE);
    int localx=x-this.x;
    int localy=y-this.y;
    if(t) {
      if(areas[0].isTouched(localx,localy)>=0) {
        ((ImageButtonCanvasObject)areas[0]).setCurrentState(1);
        startTicker(true);
      } else if(areas[2].isTouched(localx-areas[0].getWidth()-areas[1].getWidth(),localy)>=0) {
        ((ImageButtonCanvasObject)areas[2]).setCurrentState(1);
        startTicker(false);
      }
      
    } else {
      // The ticker stops on every release, wherever it happens, so a finger that slides off the
      // arrow still ends the repeat.
      stopTicker();
      if(areas[0].isTouched(localx,localy)>=0) {
        ((ImageButtonCanvasObject)areas[0]).setCurrentState(0);
      } else if(areas[1].isTouched(localx-areas[0].getWidth(),localy)>=0) {
        AnalogAlphaNumericButton center=((AnalogAlphaNumericButton)areas[1]);
        center.setPressed(false,x,y);
      } else if(areas[2].isTouched(localx-areas[0].getWidth()-areas[1].getWidth(),localy)>=0) {
        ((ImageButtonCanvasObject)areas[2]).setCurrentState(0);
      }
    }
    // The superclass sees every press and release after the per-area state and ticker are handled.
    super.setPressed(t,x,y);
  }
  // tickertask for inc/dec
  private transient TickerTask tickerTask=null;
    
  /**
   * Synchronized so that concurrent calls create only one TickerTask.
   */
  private synchronized void initTickerTask() {
    if(tickerTask==null)
      tickerTask=new TickerTask();
  }
  
  private void startTicker(boolean decrement) {
    // Cancels any ticker still running, so a second press never leaves two repeating tasks
    // stepping the value.
    stopTicker();
    // tickerTask is non-null here because stopTicker() always creates it first via
    // initTickerTask().
    tickerTask.decrement=decrement;
    // One step is applied at once on press, so a short tap still changes the value by one step
    // before the repeating timer fires.
    tickerTask.run();
    // Step period in ms from getStepsPerSec(), which appears to be the zero-based index of the
    // "Steps per sec" tag list (1..4): index 0 gives 1000/1 = 1000 ms, index 3 gives 1000/4 = 250
    // ms. The +1 also keeps the divisor above zero for index 0.
    long delay=1000/(((AnalogAlphaNumericButton)areas[1]).getStepsPerSec()+1);
    getTimer().scheduleAtFixedRate(tickerTask, delay, delay);
  }
  
  private void stopTicker() {
    initTickerTask();
    tickerTask.cancel();
  }
  
  /**
   * Runs on the shared timer. Each run applies one step up or down to the center display.
   */
  private class TickerTask extends EibTimerTask {
    private boolean decrement=false;
    public void run() {
      if(decrement)
        ((AnalogAlphaNumericButton)areas[1]).doStepDown();
      else
        ((AnalogAlphaNumericButton)areas[1]).doStepUp(); 
    }
  }  
}
