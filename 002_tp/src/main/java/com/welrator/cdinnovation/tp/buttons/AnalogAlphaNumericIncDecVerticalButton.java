/*
 * Builds a three-part vertical control: an upper push button, a central analog alphanumeric area
 * and a lower push button, stacked top to bottom as areas[0], areas[1] and areas[2]. The analog
 * value and the peer identity live in the central area, and the wrapper forwards HndAnalog calls,
 * the factory and the peer id to it. Pressing an end button repeatedly steps the central value
 * through a timer-driven ticker, up for the upper part and down for the lower part, until release
 * stops it. getProperties reshapes the inherited property sheet for this layout.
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
import com.welrator.eib.ctrl.EibTimerTask;
import com.welrator.eib.ui.ButAnalogAlphanumericIncDec;
import com.welrator.eib.ui.HndAnalog;
import com.welrator.eib.ui.HndState;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

public class AnalogAlphaNumericIncDecVerticalButton extends NorthCenterSouthArea implements HndAnalog, HndState {
	
	/**
	 * Creates the peer component first so its virtual peer id can go to both the central area and
	 * the wrapper. If the factory call fails, component stays null and the passed peerID is used.
	 * The two end areas are PushReleaseButtons with empty labels, zero bounds and no factory or
	 * peer.
	 */
	public static NorthCenterSouthArea getNewInstance(int x, int y, int width, int height, UIFactoryIface factory, ObjId peerID, ObjectCanvas canvas) {
		UIComponent component = null;
		try {
			component = factory.newUIComponent(ButAnalogAlphanumericIncDec.class);
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
		}
		PushReleaseButton firstArea = new PushReleaseButton("", 0, 0, 0, 0, null, null);
		firstArea.setCanvas(canvas);
		firstArea.setShowType(false);
		// Starts as the passed id so that a failure in getVirtualPeerId below leaves the passed id
		// in place.
		ObjId freshPeerId = peerID;
		try {
			freshPeerId = (component != null) ? component.getVirtualPeerId() : peerID;
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
		}
		AnalogAlphaNumericButton secondArea = new AnalogAlphaNumericButton(0, 0, 0, 0, factory, freshPeerId);
		secondArea.setCanvas(canvas);
		secondArea.setShowType(false);
		PushReleaseButton thirdArea = new PushReleaseButton("", 0, 0, 0, 0, null, null);
		thirdArea.setCanvas(canvas);
		thirdArea.setShowType(false);
		return new AnalogAlphaNumericIncDecVerticalButton(x, y, width, height, firstArea, secondArea, thirdArea, factory, freshPeerId);
	}
	
	protected AnalogAlphaNumericIncDecVerticalButton(int x, int y, int width, int height, BasicRectangleCanvasObject firstArea, BasicRectangleCanvasObject secondArea, BasicRectangleCanvasObject thirdArea, UIFactoryIface factory, ObjId peerID) {
		super("", x, y, width, height, G2DUtil.TYPE_ANALOG_ALPHANUMERIC_INC_DEC_VERTICAL_BUTTON, factory, peerID, firstArea, secondArea, thirdArea, true, false);
	}
	
	public int getInputType() {
		return inputType;
	}
	
	/**
	 * The value is held by the central area. A RemoteException is logged and not rethrown.
	 */
	public void setAnalog(double min, double max, double value) {
		try {
			((HndAnalog)areas[1]).setAnalog(min, max, value);
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
		}
	}
	
	public void setAnalog(double value) {
		try {
			((HndAnalog)areas[1]).setAnalog(value);
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
		}
	}
	
	public double getAnalog() {
		try {
			return ((HndAnalog)areas[1]).getAnalog();
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
			// On RMI failure the getters fall back to 0 for value and min and 100 for max, so
			// callers still see a 0..100 range.
			return 0;
		}
	}
	
	public double getAnalogMin() {
		try {
			return ((HndAnalog)areas[1]).getAnalogMin();
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
			return 0;
		}
	}
	
	public double getAnalogMax() {
		try {
			return ((HndAnalog)areas[1]).getAnalogMax();
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
			return 100;
		}
	}
	
	/**
	 * Both end buttons are given the same state, and getState reads it back from the upper one
	 * only.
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
		// Must be evaluated before super.getProperties. This way the adjustments below run only
		// when no list was cached for the edited area before this call.
		boolean change = (properties == null) || (properties[currentEditedArea] == null);
		ArrayList list = super.getProperties();
		if (change) {
			// Iterates a copy because matching properties are removed from list inside the loop,
			// and removing from an ArrayList would break a live iterator over it.
			ArrayList toIterate = new ArrayList();
			toIterate.addAll(list);
			for (Iterator iterator = toIterate.iterator(); iterator.hasNext();) {
				Object o = iterator.next();
				
				if (o instanceof CanvasElementProperty) {
					CanvasElementProperty property = (CanvasElementProperty)o;
					// Suffix match: "n10" drops the inherited property with that id but not the
					// "n10.1" input method added below.
					if (property.getId().endsWith("n10") ||
					property.getId().endsWith("n11") ||
					property.getId().endsWith("n13")) {
						list.remove(property);
						properties[currentEditedArea].remove(property);
					}
					if (property.getId().endsWith("n12")) {
						((InputNoneReflectionProperty)property).forceVisible();
					}
					if (property.getId().endsWith("n14.3")) {
						property.setDisplayName("Lower Part (Dec)");
					}
					if (property.getId().endsWith("n14.1")) {
						property.setDisplayName("Upper Part (Inc)");
					}
				}
			}
			// Released and pushed state entries are added only when an end button (area 0 or 2) is
			// edited. Their last argument is the state index, matching the 0 and 1 that setPressed
			// sets on release and press.
			if (currentEditedArea != 1) {
				StateProperty releasedStateProperty = new StateProperty("n15.1", boolean.class, "Released State",  "Released State", this, PropertyGroups.BUTTON_PART, 0);
				NetbeansUtil.addToSet(list, releasedStateProperty);
				NetbeansUtil.addToSet(properties[currentEditedArea], releasedStateProperty);
				StateProperty pushedStateProperty = new StateProperty("n15.2", boolean.class, "Pushed State",  "Pushed State", this, PropertyGroups.BUTTON_PART, 1);
				NetbeansUtil.addToSet(list, pushedStateProperty);
				NetbeansUtil.addToSet(properties[currentEditedArea], pushedStateProperty);
			}
			// Offers two input method choices bound to this object's InputType. It is inserted
			// after n8 in both the returned list and the cached per-area list, so both stay in the
			// same order.
			TagIntegerProperty inputTypeProperty = new TagIntegerProperty("n10.1", "Input Method", "Input Method", true, new String[] {"Up/Down", "Up/Down + Keypad"}, "InputType", false, new Object[] {this}, (ObjectCanvas)canvas, PropertyGroups.GENERAL);
			NetbeansUtil.addAfterToSet(list, "n8", inputTypeProperty);
			NetbeansUtil.addAfterToSet(properties[currentEditedArea], "n8", inputTypeProperty);
			// Step size is a percentage limited to 0.1..100 and targets the central area. It goes
			// after aa6 when the central area is edited and after n10.1 otherwise.
			CanvasElementReflectionProperty stepSizeProperty = new CanvasElementReflectionProperty("aa9.1", double.class, "Step Size (%)",  "Step Size (%)", "StepSize", true, false, new Object[] {areas[1]}, (ObjectCanvas)canvas, PropertyGroups.GENERAL, 0.1, 100.0);
			if (currentEditedArea == 1) {
				NetbeansUtil.addAfterToSet(list, "aa6", stepSizeProperty);
				NetbeansUtil.addAfterToSet(properties[currentEditedArea], "aa6", stepSizeProperty);
			}
			else {
				NetbeansUtil.addAfterToSet(list, "n10.1", stepSizeProperty);
				NetbeansUtil.addAfterToSet(properties[currentEditedArea], "n10.1", stepSizeProperty);
			}
			// Steps per second also targets the central area; startTicker reads it back to compute
			// the repeat delay.
			TagIntegerProperty stepsPerSecProperty = new TagIntegerProperty("aa10.1", "Steps per sec", "Steps per sec", true, new String[] {"1", "2", "3", "4"}, "StepsPerSec", false, new Object[] {areas[1]}, (ObjectCanvas)canvas, PropertyGroups.GENERAL);
			NetbeansUtil.addAfterToSet(list, "aa9.1", stepsPerSecProperty);
			NetbeansUtil.addAfterToSet(properties[currentEditedArea], "aa9.1", stepsPerSecProperty);
		}
		return list;
	}
	
	/**
	 * Requests a fresh peer for the copy (none when factory is null) and passes it to the central
	 * area's clone, so that area and the new wrapper share its virtual peer id. The end areas are
	 * cloned plainly. The copy gets a null peer id if the factory or the id lookup fails.
	 */
	public Object clone(UIFactoryIface factory) {
		UIComponent component = null;
		try {
			component = (factory != null) ? factory.newUIComponent(ButAnalogAlphanumericIncDec.class) : null;
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
		}
		BasicRectangleCanvasObject firstArea = (BasicRectangleCanvasObject)(areas[0].clone(factory));
		BasicRectangleCanvasObject secondArea = ((AnalogAlphaNumericButton)areas[1]).clone(factory, component);
		BasicRectangleCanvasObject thirdArea = (BasicRectangleCanvasObject)(areas[2].clone(factory));
		firstArea.setCanvas(canvas);
		secondArea.setCanvas(canvas);
		thirdArea.setCanvas(canvas);
		ObjId freshPeerId = null;
		try {
			freshPeerId = (component != null) ? component.getVirtualPeerId() : null;
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
		}
		AnalogAlphaNumericIncDecVerticalButton object = new AnalogAlphaNumericIncDecVerticalButton(x, y, width, height, firstArea, secondArea, thirdArea, factory, freshPeerId);
		object.setCanvas(canvas);
		object.setFactory(factory);
		duplicateFields(object);
		return object;
	}
	
	/**
	 * The central area keeps its own factory and peer id, so this setter and setPeerID pass the
	 * value to it as well as to the superclass.
	 */
	public void setFactory(UIFactoryIface factory) {
		areas[1].setFactory(factory);
		super.setFactory(factory);
	}
	
	public Class getPeerClass() {
		return ButAnalogAlphanumericIncDec.class;
	}
	
	/**
	 * End buttons are always set to input type 1 whatever is chosen; only the central area takes
	 * the selected type.
	 */
	public void setInputType(int inputType) {
		this.inputType = inputType;
		areas[0].setInputType(1);
		areas[2].setInputType(1);
		areas[1].setInputType(inputType);
	}
	
	public void setPeerID(ObjId peerID) {
		areas[1].setPeerID(peerID);
		super.setPeerID(peerID);
	}
	
	/**
	 * Coordinates arrive in canvas space and are made relative to this object. For each area they
	 * are also shifted up by the heights of the areas above it, since the areas are stacked
	 * vertically. A press on an end button shows it pushed and starts stepping; a press on the
	 * centre only reaches the superclass. On release the ticker stops first, whatever area is
	 * touched, so stepping ends even if the finger has slid off the button.
	 */
	public void setPressed(boolean pressed, int x, int y) {
		if (pressed) {
			TpSound.play(TpSound.SND_PRESS);
		} else {
			TpSound.play(TpSound.SND_RELEASE);
		}
		int localx = x - this.x;
		int localy = y - this.y;
		if (pressed) {
			if (areas[0].isTouched(localx, localy) >= 0) {
				((ImageButtonCanvasObject)areas[0]).setCurrentState(1);
				startTicker(false);
			} else if (areas[2].isTouched(localx, localy - areas[0].getHeight() - areas[1].getHeight()) >= 0) {
				((ImageButtonCanvasObject)areas[2]).setCurrentState(1);
				startTicker(true);
			}
		}
		else {
			stopTicker();
			if (areas[0].isTouched(localx, localy) >= 0) {
				((ImageButtonCanvasObject)areas[0]).setCurrentState(0);
			} else if (areas[1].isTouched(localx, localy - areas[0].getHeight()) >= 0) {
				AnalogAlphaNumericButton analog = (AnalogAlphaNumericButton)areas[1];
				// Receives the original canvas coordinates, not the local ones.
				analog.setPressed(false, x, y);
			} else if (areas[2].isTouched(localx, localy - areas[0].getHeight() - areas[1].getHeight()) >= 0) {
				((ImageButtonCanvasObject)areas[2]).setCurrentState(0);
			}
 		}
		super.setPressed(pressed, x, y);
	}
	
	/**
	 * Created lazily by initTickerTask and reused for every press. It is transient, so it is left
	 * out of serialization.
	 */
	private transient TickerTask tickerTask = null;
	
	/**
	 * The ticker task is created once and reused.
	 */
	private synchronized void initTickerTask() {
		if (tickerTask == null) {
			tickerTask = new TickerTask();
		}
	}
	
	/**
	 * stopTicker also makes sure tickerTask exists before it is used here. The first step runs at
	 * once on the press, then repeats every 1000/(getStepsPerSec()+1) ms: a result of 0 gives 1000
	 * ms, 3 gives 250 ms.
	 */
	private void startTicker(boolean decrement) {
		stopTicker();
		tickerTask.decrement = decrement;
		tickerTask.run();
		long delay = 1000 / (((AnalogAlphaNumericButton)areas[1]).getStepsPerSec() + 1);
		getTimer().scheduleAtFixedRate(tickerTask, delay, delay);
	}
	
	private void stopTicker() {
		initTickerTask();
		tickerTask.cancel();
	}
	
	private class TickerTask extends EibTimerTask {
		
		/**
		 * Set before each start: true steps down for the lower part, false steps up for the upper
		 * part.
		 */
		private boolean decrement = false;
		
		public void run() {
			if (decrement) {
				((AnalogAlphaNumericButton)areas[1]).doStepDown();
			} else {
				((AnalogAlphaNumericButton)areas[1]).doStepUp();
			}
		}
	}
}
