/*
 * Shows a vertical bar whose value the user sets by touch, by a keypad dialog or by stepping, and
 * each such change is reported to the ButBar peer as a percentage. barPressed, barMoved and
 * barReleased dispatch on inputType and inputMode. Type 2 opens a keypad. Type 1 with mode 0 jumps
 * to the touched point. Type 1 with mode 1 starts a ticker that moves the value toward the last
 * touch position. While a type 1 touch is active, ignoreSetAnalog blocks values pushed from the
 * peer. The top of the bar maps to maxValue and the bottom to minValue.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.canvasobjects.BarVerticalCanvasObject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.Utils;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.ModalDialogShownException;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.SetDoubleValueKeypadDialog;
import com.welrator.cdinnovation.tp.sound.TpSound;
import com.welrator.eib.ObjId;
import com.welrator.eib.ctrl.EibTimerTask;
import com.welrator.eib.ui.ButBar;
import com.welrator.eib.ui.HndAnalog;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.awt.Font;
import java.rmi.RemoteException;

public class BarButton extends BarVerticalCanvasObject implements HndAnalog {

	/**
	 * Last touch y in canvas coordinates. It is updated on press and move in mode 1 and read by
	 * the ticker on each tick.
	 */
	protected transient int lastMouseY;

	public BarButton(int x, int y, int width, int height, UIFactoryIface factory, ObjId peerID) {
		super(x, y, width, height, factory, peerID, G2DUtil.TYPE_BAR_BUTTON);
	}

	public void barPressed(int touchX, int touchY) {
		if (inputType == 2) {
			TpSound.play(TpSound.SND_PRESS);
			doKeypad();
		} else if (inputType == 1) {
			// Set for all of type 1, mode 0 included, and cleared on release, so peer updates
			// cannot overwrite the value while the finger is down.
			ignoreSetAnalog = true;
			if (inputMode == 0) {
				doJumpTo(touchX, touchY);
			}
			else if (inputMode == 1) {
				lastMouseY = touchY;
				startTicker();
			}
		}
	}

	public void barMoved(int touchX, int touchY) {
		if (inputType == 1) {
			if (inputMode == 0) {
				doJumpTo(touchX, touchY);
			}
			else if (inputMode == 1) {
				lastMouseY = touchY;
			}
		}
	}

	public void barReleased(int touchX, int touchY) {
		// The ticker is stopped whatever the input type.
		stopTicker();
		if (inputType == 1) {
			ignoreSetAnalog = false;
		}
	}

	public boolean isBarTouched(int touchX, int touchY) {
		// The bounds test takes canvas coordinates and is inclusive on all four edges.
		return (touchX-getX()) >= 0 && (touchY-getY()) >= 0 && (touchX-getX()) <= getWidth() && (touchY-getY()) <= getHeight();
	}

	public void setAnalog(double min, double max, double value) {
		// NaN is replaced by 50 before the ignore check. Incoming values are percentages converted
		// with fromPercent, and they are dropped while ignoreSetAnalog is set.
		if (Double.isNaN(value)) {
			value = 50;
		}
		if (ignoreSetAnalog) {
			return;
		}
		if (log.isDebugEnabled()) {
			log.debug("setAnalog: min " + min + " max " + max + " val " + value + " factory_class " + factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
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
			log.debug("setAnalog: value " + value + " factory_class " + factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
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

	/**
	 * Asks the factory for a new ButBar peer so the copy has its own virtual peer id. With a null
	 * factory or a failed call, the copy has none.
	 */
	public Object clone(UIFactoryIface factory) {
		UIComponent component = null;
		try {
			component = (factory != null) ? factory.newUIComponent(ButBar.class) : null;
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
		}
		ObjId freshPeerId = null;
		try {
			freshPeerId = (component != null) ? component.getVirtualPeerId() : null;
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
		}
		BarButton object = new BarButton(x, y, width, height, factory, freshPeerId);
		object.setCanvas(canvas);
		duplicateFields(object);
		return object;
	}
	

	/**
	 * Used when the caller has already created the peer. Unlike clone(factory) it does not set the
	 * canvas, and it returns null if the peer id lookup fails.
	 */
	public BasicRectangleCanvasObject clone(UIFactoryIface factory, UIComponent component) {
		try {
			BarButton object = new BarButton(x, y, width, height, factory, (component != null) ? component.getVirtualPeerId() : null);
			duplicateFields(object);
			return object;
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
			return null;
		}
	}
	
	protected void doJumpTo(int touchX, int touchY) {
		if (touchY <= getY() + insets.bottom) {
			double maxValue = this.maxValue;
		}
		double value;
		// Touches within insets.bottom of the bottom edge give minValue. Elsewhere the offset from
		// the top inset is scaled to the range, with the top mapping to maxValue. Example: y 0,
		// insets.bottom 5, numBarLength 200, range 0..100, touchY 105 gives 100 - 100*100/200 =
		// 50.
		if (touchY >= getY() + getHeight() - insets.bottom) {
			value = minValue;
		}
		else {
			value = maxValue - ((touchY-getY()-insets.bottom) * Math.abs(maxValue-minValue) / numBarLength);
		}
		setCurrentValue(value);
		// The peer receives the percentage from getAnalog, not the raw value.
		try {
			((ButBar)uiComponent).onAnalog(this, getAnalog());
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
		}
		repaint();
	}

	public double getAnalog() {
		if (log.isDebugEnabled()) {
			log.debug("getAnalog: factory_class " + factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
		}
		return toPercent(currentValue);
	}

	protected void doKeypad() {
		try {
			// The dialog gets the current value and the min and max bounds. Its title falls back
			// to "Set Value:" when keypadTitle is null. The value changes only when OK is pressed;
			// a ModalDialogShownException leaves it as it is.
			SetDoubleValueKeypadDialog setNumValueStepwiseDialog = new SetDoubleValueKeypadDialog(df, new Font("Arial", Font.PLAIN, 12), Utils.getTopLevelParent(getCanvas().getParent()), (keypadTitle != null) ? keypadTitle : "Set Value:", (keypadTitle != null) ? keypadTitle : "Set Value:", currentValue, minValue, maxValue);
			if (setNumValueStepwiseDialog.okPressed()) {
				double value = setNumValueStepwiseDialog.getSelectedValue();
				setCurrentValue(value);
				if (log.isDebugEnabled()) {
					log.debug("onAnalog: peerID_class " + uiComponent + " value " + currentValue);
				}
				try {
					((ButBar)uiComponent).onAnalog(this, getAnalog());
				} catch (RemoteException ex) {
					log.error("Rmi Error: " + ex.getMessage(), ex);
				}
				repaint();
			}
		} catch (ModalDialogShownException e) {
		}
	}

	public void doStepDown() {
		// The step is stepSize percent of the range: for range 0..50, stepSize 2 moves by 1.0. The
		// abs calls mean the direction depends only on which method is called.
		setCurrentValue(currentValue - Math.abs(maxValue-minValue)/100d*Math.abs(stepSize));
		try {
			((ButBar)uiComponent).onAnalog(this, getAnalog());
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
		}
		repaint();
	}

	public void doStepUp() {
		setCurrentValue(currentValue + Math.abs(maxValue-minValue)/100d*Math.abs(stepSize));
		try {
			((ButBar)uiComponent).onAnalog(this, getAnalog());
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
		}
		repaint();
	}

	public Class getPeerClass() {
		return ButBar.class;
	}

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
	 * Runs one tick immediately, then repeats every 1000/(getStepsPerSec()+1) ms.
	 */
	private void startTicker() {
		stopTicker();
		tickerTask.run();
		long delay = 1000 / (getStepsPerSec() + 1);
		getTimer().scheduleAtFixedRate(tickerTask, delay, delay);
	}

	private void stopTicker() {
		initTickerTask();
		tickerTask.cancel();
	}

	private class TickerTask extends EibTimerTask {

		public void run() {
			int hY = handleCtrlPoint.getCtrlPointLocatonY();
			// Compares the bar-relative touch y with the handle position; a negative result means
			// the finger is above the handle.
			int difference = lastMouseY-getY()-hY;
			// When the finger is farther than stepSize percent of the bar length, the value moves
			// one step toward it, and up raises it because the top is maxValue. Example:
			// numBarLength 200 and stepSize 5 give a 10 px threshold, so a finger 30 px above the
			// handle steps up by 5% of the range. Closer than that, the value jumps straight to
			// the finger using the same mapping as doJumpTo.
			if (Math.abs(difference) > ((double)numBarLength/100)*stepSize) {
				// Step by step mode
				if (difference < 0) {
					setCurrentValue(currentValue + Math.abs(maxValue-minValue)/100d*Math.abs(stepSize));
				}
				else {
					setCurrentValue(currentValue - Math.abs(maxValue-minValue)/100d*Math.abs(stepSize));
				}
			}
			else {
				// Jump to mouse
				double value = maxValue - ((lastMouseY-getY()-insets.bottom) * Math.abs(maxValue-minValue) / numBarLength);
				setCurrentValue(value);
			}
			try {
				((ButBar)uiComponent).onAnalog(BarButton.this, getAnalog());
			} catch (RemoteException ex) {
				log.error("Rmi Error: " + ex.getMessage(), ex);
			}
			repaint();
		}
	}
}
