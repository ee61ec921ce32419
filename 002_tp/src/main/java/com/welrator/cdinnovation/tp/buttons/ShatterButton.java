/*
 * Implements a touch-panel button made of three stacked image areas (top, middle and bottom) that
 * is tied to a remote ButShatter peer. setPressed turns panel coordinates into local ones and
 * works out whether the top or bottom area was hit; on press it schedules a timer task. A release
 * before the long-push delay sends onClickOn or onClickOff to the peer. If the task fires first,
 * it sends onHoldOn or onHoldOff instead. lastPressed and task are shared between the press and
 * release calls, and setState drives the top and bottom images together.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.canvasobjects.NorthCenterSouthArea;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.property.StateProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.object.ImageButtonCanvasObject;
import com.welrator.cdinnovation.tp.sound.TpSound;
import com.welrator.eib.ObjId;
import com.welrator.eib.ctrl.EibTimerTask;
import com.welrator.eib.ui.ButShatter;
import com.welrator.eib.ui.Hnd2State;
import com.welrator.eib.ui.HndUI;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.rmi.RemoteException;
import java.util.ArrayList;

public class ShatterButton extends NorthCenterSouthArea implements Hnd2State {

	// dati idonei a calcolare i push lunghi
	protected transient long lastPressed;
	/**
	 * Pending long-push task. It is cancelled and cleared on every press and release, so at most
	 * one is outstanding per button.
	 */
	protected transient EibTimerTask task;

	/**
	 * Builds a new button from three empty PushReleaseButton areas with zero bounds and type
	 * display off, each bound to the given canvas. A ButShatter peer is requested from the
	 * factory; with no factory, or when an RMI call fails, the passed peerID is kept.
	 */
	public static NorthCenterSouthArea getNewInstance(int x, int y, int width, int height, UIFactoryIface factory, ObjId peerID, ObjectCanvas canvas) {

		PushReleaseButton upArea = new PushReleaseButton("", 0, 0, 0, 0, null, null);
		upArea.setCanvas(canvas);
		upArea.setShowType(false);
		PushReleaseButton middleArea = new PushReleaseButton("", 0, 0, 0, 0, null, null);
		middleArea.setCanvas(canvas);
		middleArea.setShowType(false);
		PushReleaseButton downArea = new PushReleaseButton("", 0, 0, 0, 0, null, null);
		downArea.setCanvas(canvas);
		downArea.setShowType(false);

		// create peer button
		UIComponent component = null;
		try {
			component = (factory != null) ? factory.newUIComponent(ButShatter.class) : null;
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}

		// senza componente si tiene il peer ricevuto
		ObjId peer_id = peerID;
		try {
			peer_id = (component != null) ? component.getVirtualPeerId() : peerID;
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
		}

		return new ShatterButton(x, y, width, height,
				upArea,
				middleArea,
				downArea,
				factory, peer_id);
	}

	protected ShatterButton(int x, int y, int width, int height, BasicRectangleCanvasObject west, BasicRectangleCanvasObject center, BasicRectangleCanvasObject east, UIFactoryIface factory, ObjId peerID) {
		super("", x, y, width, height, G2DUtil.TYPE_SHATTER_BUTTON, factory, peerID, west, center, east, true,false);
	}
	
	public int getState() {
		// setState writes the same value to the top and bottom images, so reading the top one
		// gives the button state.
		return ((ImageButtonCanvasObject)areas[0]).getCurrentState();
	}
	
	public ArrayList getProperties() {
		// This is evaluated before super.getProperties(), which may create the per-area sets, so
		// the On/Off state properties are attached only on that first build and never for the
		// middle area (index 1).
		boolean change = (properties==null || properties[currentEditedArea]==null);
		ArrayList list = super.getProperties();
		if (change && currentEditedArea!=1) {
			StateProperty sp2 = new StateProperty("n15.2", boolean.class, "On State", "On State", this, PropertyGroups.BUTTON_PART,1);
			NetbeansUtil.addToSet(list,sp2);
			NetbeansUtil.addToSet(properties[currentEditedArea], sp2);
	
			StateProperty sp1 = new StateProperty("n15.1", boolean.class, "Off State", "Off State", this, PropertyGroups.BUTTON_PART,0);
			NetbeansUtil.addToSet(properties[currentEditedArea], sp1);
			NetbeansUtil.addToSet(properties[currentEditedArea], sp1);
		}
		return list;
	}
	
	@Override
	public Object clone(UIFactoryIface factory) {

		// Each area is cloned and rebound to this button's canvas. Unlike getNewInstance, a
		// missing factory or a failed peer lookup leaves the peer id null rather than reusing an
		// existing one.
		BasicRectangleCanvasObject upArea = ((BasicRectangleCanvasObject) areas[0].clone(factory));
		BasicRectangleCanvasObject middleArea = ((BasicRectangleCanvasObject) areas[1].clone(factory));
		BasicRectangleCanvasObject downArea = ((BasicRectangleCanvasObject) areas[2].clone(factory));
		
		upArea.setCanvas(canvas);
		middleArea.setCanvas(canvas);
		downArea.setCanvas(canvas);
		
		// create peer button
		UIComponent component = null;
		try {
			component = (factory != null) ? factory.newUIComponent(ButShatter.class) : null;
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
		}
		
		ObjId peer_id = null;
		try {
			peer_id = (component != null) ? component.getVirtualPeerId() : null;
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
		}
		
		ShatterButton object = new ShatterButton(x, y, width, height,
				upArea,
				middleArea,
				downArea,
				factory, peer_id);
		
		object.setCanvas(canvas);
		duplicateFields(object);
		return object;
	}
	
	public Class getPeerClass() {
		return ButShatter.class;
	}
	
	public void setPressed(boolean pressed, int x, int y) {
		// Only input type 1 reacts to touches; any other type returns before the sounds and the
		// superclass handling.
		if (inputType != 1) return;
		
		if (pressed)
			TpSound.play(TpSound.SND_PRESS);
		else
			TpSound.play(TpSound.SND_RELEASE);

		// The bottom-area test also subtracts the heights of the top and middle areas: with
		// heights 40 and 20, a local y of 70 becomes 10 inside the bottom area.
		int localx = (x - this.x);
		int localy = (y - this.y);

		if (!pressed) {
		
			// Elapsed press time in ms. With a 0.5 s delay the threshold is 500 ms: a release at
			// 300 ms sends a click, while a release at 600 ms sends nothing here, because the hold
			// task was due at 501 ms.
			long mLsec = System.currentTimeMillis()-lastPressed;
			// Cancelling before the hit test stops a hold event from following a short release.
			if (task != null) {
				task.cancel();
				task = null;
			}
			// se premuto su () ONOFF
			if (areas[0].isTouched(localx, localy) >= 0) {
				// se il tempo e' sotto la soglia
				if (mLsec < getLongPushDelay()*1000.0) {
					
					// cambiamento di stato
					if (areas[0].getAutoUpdate())
						setState(1);
					
					if (log.isDebugEnabled()) log.debug("onClickOn: factory_class " + factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
					try {
						((ButShatter)uiComponent).onClickOn(this, areas[0].getAutoUpdate());
					} catch (RemoteException ex) {
						log.error("Rmi Error: " + ex.getMessage(), ex);
					}
					
				}
			
			} else
			// se premuto su () ONOFF
			if (areas[2].isTouched(localx, localy - areas[0].getHeight() - areas[1].getHeight()) >= 0) {
				// se il tempo e' sotto la soglia
				if (mLsec < getLongPushDelay()*1000.0) {
					
					// cambiamento di stato
					if (areas[2].getAutoUpdate())
						setState(0);
					
					if (log.isDebugEnabled()) log.debug("onClickOff: factory_class " + factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
					try {
						((ButShatter)uiComponent).onClickOff(this, areas[2].getAutoUpdate());
					} catch (RemoteException ex) {
						log.error("Rmi Error: " + ex.getMessage(), ex);
					}
					
				}
			
			}
				
		} else {

			// Read back on release to tell a click from a hold.
			lastPressed = System.currentTimeMillis(); // parti a quest'ora

			if (task != null) {
				task.cancel();
				task = null;
			}

			boolean upPressed = false;
			boolean downPressed = false;
			// se premuto su propellerupon
			if (areas[0].isTouched(localx, localy) >= 0) {
				upPressed = true;
			} else
			// se premuto su propellerdown
			if (areas[2].isTouched(localx , localy - areas[0].getHeight() - areas[1].getHeight()) >= 0) {
				downPressed = true;
			}
			
			// A touch on the middle area schedules nothing, so it produces neither a click nor a
			// hold. The delay is in seconds and is converted to ms plus one.
			if (upPressed || downPressed) {
				task = new RemindTask(this, upPressed, downPressed);
				getTimer().schedule(task, (long) (getLongPushDelay()*1000.0)+1);
			}
		}

		super.setPressed(pressed, x, y);
	}
	
	public void setState(int state) {
		ImageButtonCanvasObject imgButton;
		imgButton = (ImageButtonCanvasObject) areas[0];
		imgButton.setCurrentState(state);
		imgButton = (ImageButtonCanvasObject) areas[1];
		imgButton.setCurrentState(0);
		imgButton = (ImageButtonCanvasObject) areas[2];
		imgButton.setCurrentState(state);
		invalidate();
	}
	
	/**
	 * Sends the hold event for the outer area that was pressed. upPressed and downPressed are
	 * never both true, because setPressed chooses one with else-if; the handler is the button
	 * itself.
	 */
	private class RemindTask extends EibTimerTask {
		private HndUI handler;
		private boolean upPressed;
		private boolean downPressed;
		
		public RemindTask(HndUI handler, boolean upPressed, boolean downPressed) {
			this.handler = handler;
			this.upPressed = upPressed;
			this.downPressed = downPressed;
		}

		@Override
		public void run() {
			TpSound.play(TpSound.SND_LONG_PUSH);
			if (upPressed) {
				if (log.isDebugEnabled()) log.debug("onHoldOn: factory_class " + factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
				// cambiamento di stato
				if (areas[0].getAutoUpdate())
					setState(1);
				try {
					((ButShatter)uiComponent).onHoldOn(handler, areas[0].getAutoUpdate());
				} catch (RemoteException ex) {
					log.error("Rmi Error: " + ex.getMessage(), ex);
				}
			}
			else
			if (downPressed) {
				if (log.isDebugEnabled()) log.debug("onHoldOff: factory_class " + factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
				// cambiamento di stato
				if (areas[2].getAutoUpdate())
					setState(0);
				try {
					((ButShatter)uiComponent).onHoldOff(handler, areas[2].getAutoUpdate());
				} catch (RemoteException ex) {
					log.error("Rmi Error: " + ex.getMessage(), ex);
				}
			}
		}
	}

}
