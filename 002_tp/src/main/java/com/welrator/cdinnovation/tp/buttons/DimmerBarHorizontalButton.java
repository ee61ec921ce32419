/*
 * A horizontal dimmer bar on the canvas holds a value between minValue and maxValue and trades it
 * with its peer component as a percentage, via toPercent and fromPercent. Touch input takes one of
 * three paths, chosen by inputType and inputMode: a keypad dialog, a jump of the value to the
 * pointer, or a timer ticker that steps the value toward the last pointer x while the bar is held.
 * Each user change is sent to the peer through onAnalog. While a touch is active, incoming
 * setAnalog calls are dropped through ignoreSetAnalog, so the peer cannot pull the value back
 * under the finger.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.canvasobjects.BarHorizontalCanvasObject;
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

public class DimmerBarHorizontalButton extends BarHorizontalCanvasObject implements HndAnalog {

	public DimmerBarHorizontalButton(int x, int y, int width, int height, UIFactoryIface factory, ObjId peerID) {
		super(x, y, width, height, factory, peerID, G2DUtil.TYPE_DIMMER_BAR_HORIZONTAL_BUTTON);
	}

	@Override
	public ArrayList getProperties() {

		// This is read before the super call, so the edits below run only when visualProps was
		// null or empty on entry.
		boolean change = (this.visualProps == null) || (this.visualProps.size() == 0);

		ArrayList list = super.getProperties();

		// initiate only once
		if (change) {
			ListIterator iter = list.listIterator();
			while (iter != null && iter.hasNext()) {
				Object o = iter.next();
				if (o instanceof CanvasElementProperty) {
					CanvasElementProperty property = (CanvasElementProperty) o;
					// The ids tested here are distinct, so iter.set never follows iter.remove for
					// the same element, which ListIterator would reject.
					if (property.getId().endsWith("ha30") || property.getId().endsWith("ha31")) {
						iter.remove();
					}
					if (property.getId().endsWith("ha29")) {
						// replace with an analog current value property
						iter.set(new AnalogCurrentValueProperty("ha29", Double.TYPE, "Current Value %",
								"Current Value", "CurrentValue", true, false, new Object[] { this },
								(ObjectCanvas) this.canvas, PropertyGroups.BAR_NUMERIC));
					}
					if (property.getId().endsWith("ha37")) {
						// replace with a display resolution property
						iter.set(new CanvasElementReflectionProperty("ha37", Double.TYPE, "Display Resolution",
								"Display Resolution", "UnitChangeMeasure", true, false, new Object[] { this },
								(ObjectCanvas) this.canvas, PropertyGroups.BAR_NUMERIC, 0.4, 100.0));
					}
				}
			}
		}
		return list;
	}

	@Override
	public void barPressed(int x, int y) {
		// With inputType 2 a press opens the keypad. With inputType 1 it drives the value
		// directly: inputMode 0 jumps to the pointer, and inputMode 1 starts the ticker.
		if (inputType == 2) {
			TpSound.play(TpSound.SND_PRESS);
			doKeypad();
		} else if (inputType == 1) {
			// This stays true until barReleased, so peer updates arriving during the drag are
			// ignored.
			ignoreSetAnalog = true;
			if (inputMode == 0) {
				doJumpTo(x, y);
			} else if (inputMode == 1) {
				lastMouseX = x;
				startTicker();
			}
		}
	}

	@Override
	public void barMoved(int x, int y) {
		if (inputType == 1) {
			if (inputMode == 0) {
				doJumpTo(x, y);
			} else if (inputMode == 1) {
				lastMouseX = x;
			}
		}
	}

	@Override
	public void barReleased(int x, int y) {
		// Runs on every release, whatever the input type. stopTicker also creates the task if no
		// press has created it yet.
		stopTicker();
		if (inputType == 1) {
			ignoreSetAnalog = false;
		}
	}

	@Override
	public boolean isBarTouched(int x, int y) {
		// All four edges are inclusive, so x equal to getX() + getWidth() still counts as a touch.
		return (((x - getX()) >= 0) && ((y - getY()) >= 0) && ((x - getX()) <= getWidth()) && ((y - getY()) <= getHeight()));
	}

	public void setAnalog(double min, double max, double value) {
		// NaN becomes 50 before fromPercent and before the ignore check.
		if (Double.isNaN(value)) {
			value = 50;
		}
		if (ignoreSetAnalog) {
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("setAnalog: min " + min + " max " + max + " val " + value + " factory_class " + factory.getClass() + " peerID_class " + uiComponent + " ui_class "
					+ this.getClass() + " peer_id " + peerID);
		}

		setCurrentValue(fromPercent(value));
		repaint();
	}

	public void setAnalog(double value) {
		if (Double.isNaN(value)) {
			value = 50;
		}
		if (ignoreSetAnalog) {
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("setAnalog: value " + value + " factory_class " + factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id "
					+ peerID);
		}

		setCurrentValue(fromPercent(value));

		repaint();
	}

	public double getAnalogMin() {
		if (log.isDebugEnabled()) {
			log.debug("getAnalogMin: factory_class " + factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
		}
		return minValue;
	}

	public double getAnalogMax() {
		if (log.isDebugEnabled()) {
			log.debug("getAnalogMax: factory_class " + factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
		}
		return maxValue;
	}

	@Override
	public Object clone(UIFactoryIface factory) {
		UIComponent uiFactoryComponent = null;
		try {
			// A null factory gives a null component and so a null peer id. A RemoteException is
			// only reported, and the clone is still built.
			uiFactoryComponent = (factory != null ? factory.newUIComponent(ButDimmerBar.class) : null);
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		ObjId peerID = null;
		try {
			peerID = (uiFactoryComponent != null ? uiFactoryComponent.getVirtualPeerId() : null);
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
		}
		DimmerBarHorizontalButton cloneObj = new DimmerBarHorizontalButton(x, y, width, height, factory, peerID);
		cloneObj.setCanvas(this.canvas);
		this.duplicateFields(cloneObj);

		return cloneObj;
	}

	/**
	 * Unlike the single-argument clone, this one takes the peer id from the given component and
	 * does not copy the canvas.
	 */
	public BasicRectangleCanvasObject clone(UIFactoryIface factory, UIComponent ui) {
		ObjId peerID = null;
		try {
			peerID = (ui != null ? ui.getVirtualPeerId() : null);
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
		}
		DimmerBarHorizontalButton cloneObj = new DimmerBarHorizontalButton(x, y, width, height, factory, peerID);
		this.duplicateFields(cloneObj);

		return cloneObj;
	}

	protected void doJumpTo(int xPos, int yPos) {
		double newValue = 0;
		// The pointer offset past the left inset is scaled by the range over numBarLength. For
		// example, with getX() 10, insets.left 5, numBarLength 100, min 0, max 200 and xPos 65,
		// the value is (65-10-5)*200/100 = 100. Points past either edge clamp to min or max.
		if ((xPos <= (getX() + insets.left))) {
			newValue = minValue;
		} else if ((xPos >= (getX() + getWidth() - insets.left))) {
			newValue = maxValue;
		} else {
			newValue = this.minValue + (((xPos - getX() - insets.left) * Math.abs(this.maxValue - this.minValue)) / numBarLength);
		}
		setCurrentValue(newValue);

		// Any component that is not a ButDimmerBar is cast to ButDimmerBarIncDec.
		if (uiComponent instanceof ButDimmerBar) {
			try {
				((ButDimmerBar) uiComponent).onAnalog(this, getAnalog());
			} catch (RemoteException ex) {
				log.error("Rmi Error: " + ex.getMessage(), ex);
			}
		} else {
			try {
				((ButDimmerBarIncDec) uiComponent).onAnalog(this, getAnalog());
			} catch (RemoteException ex) {
				log.error("Rmi Error: " + ex.getMessage(), ex);
			}
		}

		this.repaint();
	}

	public double getAnalog() {
		if (log.isDebugEnabled()) {
			log.debug("getAnalog: factory_class " + factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
		}
		return toPercent(this.currentValue);
	}

	protected void doKeypad() {

		try {
			// The dialog starts at the current value, bounded by min and max. keypadTitle serves
			// as both title and prompt, and defaults to "Set Value:" when null.
			SetDoubleValueKeypadDialog setNumValueStepwiseDialog = new SetDoubleValueKeypadDialog(df, new Font("Arial", Font.PLAIN, 12),
					Utils.getTopLevelParent(this.getCanvas().getParent()), (keypadTitle != null) ? keypadTitle : "Set Value:", (keypadTitle != null) ? keypadTitle
							: "Set Value:", this.currentValue, this.minValue, this.maxValue);

			// Only OK applies and sends the value. Cancel, or a ModalDialogShownException, leaves
			// it unchanged.
			if (setNumValueStepwiseDialog.okPressed()) {
				double value = setNumValueStepwiseDialog.getSelectedValue();
				setCurrentValue(value);

				if (log.isDebugEnabled()) {
					log.debug("onAnalog: peerID_class " + uiComponent + " value " + this.currentValue);
				}
				
				if (uiComponent instanceof ButDimmerBar) {
					try {
						((ButDimmerBar) uiComponent).onAnalog(this, getAnalog());
					} catch (RemoteException ex) {
						log.error("Rmi Error: " + ex.getMessage(), ex);
					}
				} else {
					try {
						((ButDimmerBarIncDec) uiComponent).onAnalog(this, getAnalog());
					} catch (RemoteException ex) {
						log.error("Rmi Error: " + ex.getMessage(), ex);
					}
				}
				repaint();
			}
		} catch (ModalDialogShownException ignored) {

		}
	}

	@Override
	public Class getPeerClass() {
		return ButDimmerBar.class;
	}

	/**
	 * Written by barPressed and barMoved, and read by the ticker when it fires.
	 */
	protected transient int lastMouseX;

	// initiates hold down
	private transient TickerTask tickerTask = null;

	/**
	 * Synchronized so that concurrent callers share one lazily created task.
	 */
	private synchronized void initTickerTask() {
		if (tickerTask == null) {
			tickerTask = new TickerTask();
		}
	}

	private void startTicker() {
		// Cancels any earlier ticking and makes sure tickerTask exists before it is used.
		stopTicker();
		// One step runs at once, so the value reacts on press rather than after the first period.
		tickerTask.run();
		// The +1 keeps the divisor above zero. For example, 4 steps per second gives 1000/5 = 200
		// ms.
		long period = 1000L / (getStepsPerSec() + 1);
		getTimer().scheduleAtFixedRate(tickerTask, period, period);
	}

	private void stopTicker() {
		initTickerTask();
		tickerTask.cancel();
	}

	// moves the value towards the pointer while the bar is held
	private class TickerTask extends EibTimerTask {

		public void run() {
			double value = 0;
			// The difference is the pointer position relative to the handle, both measured from
			// the bar's x.
			int hX = handleCtrlPoint.getCtrlPointLocatonX();
			int difference = (lastMouseX - getX() - hX);

			// The threshold is one step in pixels. With numBarLength 200 and stepSize 5 it is 2*5
			// = 10 px, so a pointer farther away than that moves the value by one step instead of
			// snapping.
			if (Math.abs(difference) > ((numBarLength / 100.0) * Math.abs(stepSize))) {
				if (difference < 0) {
					// A step is stepSize percent of the range. With a range of 200 and stepSize 5
					// it is 10 units toward the pointer.
					setCurrentValue(currentValue - (Math.abs(maxValue - minValue) / 100.0 * Math.abs(stepSize)));
				} else {
					setCurrentValue(currentValue + (Math.abs(maxValue - minValue) / 100.0 * Math.abs(stepSize)));
				}
			} else {
				// The offset is measured from the left inset, scaled by the range and added to
				// minValue.
				value = minValue + (((lastMouseX - getX() - insets.left) * Math.abs(maxValue - minValue)) / numBarLength);
				setCurrentValue(value);
			}

			// The peer is notified on every tick, including ticks where the value did not change.
			if (uiComponent instanceof ButDimmerBar){
				try {
					((ButDimmerBar) uiComponent).onAnalog(DimmerBarHorizontalButton.this, getAnalog());
				} catch (RemoteException ex) {
					log.error("Rmi Error: " + ex.getMessage(), ex);
				}
			} else {
				try {
					((ButDimmerBarIncDec) uiComponent).onAnalog(DimmerBarHorizontalButton.this, getAnalog());
				} catch (RemoteException ex) {
					log.error("Rmi Error: " + ex.getMessage(), ex);
				}
			}
			repaint();
		}
	}

}
