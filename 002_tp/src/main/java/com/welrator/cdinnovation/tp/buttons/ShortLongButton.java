/*
 * Implements a single-image touch-panel button that lets a remote ButShortLong peer tell short
 * presses from long ones. A press sets state 1 when auto-update is on, stamps lastPressed and
 * schedules a task that sends onHold after the long-push delay. The release cancels that task and
 * sets state 0. It then sends onClick if the delay had not passed, or onRelease otherwise, so a
 * long press yields onHold followed by onRelease.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.property.StateProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.objectcanvas.object.ImageButtonCanvasObject;
import com.welrator.cdinnovation.tp.sound.TpSound;
import com.welrator.eib.ObjId;
import com.welrator.eib.ctrl.EibTimerTask;
import com.welrator.eib.ui.ButShortLong;
import com.welrator.eib.ui.Hnd2State;
import com.welrator.eib.ui.HndUI;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

public class ShortLongButton extends ImageButtonCanvasObject implements Hnd2State  {

	// dati idonei a calcolare i push lunghi
	protected transient long lastPressed;
	/**
	 * Outstanding hold timer; it is replaced on each press and cancelled on release.
	 */
	protected transient EibTimerTask task;

	public ShortLongButton(String text, int x, int y, int width, int height, UIFactoryIface factory, ObjId peerID) {
		super(text, x, y, width, height, 2, factory, peerID,true,true,false,false,G2DUtil.TYPE_SHORT_LONG_BUTTON);
	}

	public int getState() {
		return getCurrentState();
	}
	
	/**
	 * visualProps is null only before the first super.getProperties() call, so the insertion below
	 * runs once. The On and Off state properties go to positions 3 and 4 of both lists. Inherited
	 * entries whose id ends in "i10" are then dropped; the new ids end in ".2" and ".1", so they
	 * survive that filter.
	 */
	public ArrayList getProperties() {
		boolean change = (visualProps==null);
		ArrayList list = super.getProperties();
		if (change) {
			StateProperty sp2 = new StateProperty("i10.2", boolean.class, "On State", "On State", this, PropertyGroups.BUTTON_PART,1);
			list.add(3,sp2);
			visualProps.add(3, sp2);
			StateProperty sp1 = new StateProperty("i10.1", boolean.class, "Off State", "Off State", this, PropertyGroups.BUTTON_PART,0);
			list.add(4,sp1);
			visualProps.add(4, sp1);
			// Iterating over a copy lets entries be removed from list and visualProps without
			// disturbing the iterator.
			ArrayList toIterate = new ArrayList();
			toIterate.addAll(list);
			// remove the inherited ones
			Iterator iterator = toIterate.iterator();
			while (iterator.hasNext()) {
				Object o = iterator.next();
				if (o instanceof CanvasElementProperty) {
					CanvasElementProperty property = (CanvasElementProperty)o;
					if (property.getId().endsWith("i10")) {
						list.remove(property);
						visualProps.remove(property);
					}
				}
			}
		}
		return super.getProperties();
	}

	@Override
	public Object clone(UIFactoryIface factory) {

		// create peer button
		UIComponent component = null;
		try {
			// The clone gets its own ButShortLong peer; with no factory or after an RMI failure
			// its peer id stays null.
			component = (factory != null) ? factory.newUIComponent(ButShortLong.class) : null;
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
		}
		
		ObjId peer_id = null;
		try {
			peer_id = (component != null) ? component.getVirtualPeerId() : null;
		} catch (RemoteException ex) {
			log.error("Rmi Error: " + ex.getMessage(), ex);
		}
		
		ShortLongButton object = new ShortLongButton(text, x, y, width, height, factory, peer_id);
		
		object.setCanvas(canvas);
		duplicateFields(object);
		return object;
	}
	
	public Class getPeerClass() {
		return ButShortLong.class;
	}

	public void setPressed(boolean pressed, int x, int y) {
		// Other input types skip everything, including the superclass press handling.
		if (inputType != 1) return;

		if (!pressed) {
		
			// With auto-update on, every release resets the state to 0. With a 1 s delay, a
			// release at 400 ms plays the press sound and sends onClick; a release at 1500 ms
			// plays the release sound and sends onRelease, after the hold that was due at 1001 ms.
			long mLsec = System.currentTimeMillis()-lastPressed;
			if (task != null) {
				task.cancel();
				task = null;
			}
			
			// ripristina lo stato di default
			if (getAutoUpdate()) 
				setState(0);

			// se il tempo e' sotto la soglia
			if (mLsec < getLongPushDelay()*1000.0) {
				
				if (log.isDebugEnabled()) log.debug("onClick: factory_class " + factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
				TpSound.play(TpSound.SND_PRESS);
				try {
					((ButShortLong)uiComponent).onClick(this, getAutoUpdate());
				} catch (RemoteException ex) {
					log.error("Rmi Error: " + ex.getMessage(), ex);
				}
				
			} else {
				if (log.isDebugEnabled()) log.debug("onRelease: factory_class " + factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
				TpSound.play(TpSound.SND_RELEASE);
				try {
					((ButShortLong)uiComponent).onRelease(this, getAutoUpdate());
				} catch (RemoteException ex) {
					log.error("Rmi Error: " + ex.getMessage(), ex);
				}
			}
			
		} else {

			// cambiamento di stato
			if (getAutoUpdate())
				setState(1);

			lastPressed = System.currentTimeMillis(); // parti a quest'ora

			// Cancelling any earlier task keeps a single pending hold per button.
			if (task != null) {
				task.cancel();
				task = null;
			}

			task = new RemindTask(this);
			// The delay is in seconds: 0.8 s schedules the hold at 801 ms, one past the threshold
			// the release compares against.
			getTimer().schedule(task, (long) (getLongPushDelay()*1000.0)+1); // programma un task da eseguire tra X sec
		}

		super.setPressed(pressed, x, y);
	}
	
	public void setState(int state) {
		setCurrentState(state);
		invalidate();
	}
	
	/**
	 * Sends onHold with the button as handler and the current auto-update flag; it leaves the
	 * image state as the press set it.
	 */
	private class RemindTask extends EibTimerTask {
		private HndUI handler;
		
		public RemindTask(HndUI handler) {
			this.handler = handler;
		}

		public void run() {
			if (log.isDebugEnabled()) log.debug("onHold: factory_class " + factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
			TpSound.play(TpSound.SND_LONG_PUSH);
			try {
				((ButShortLong)uiComponent).onHold(handler, getAutoUpdate());
			} catch (RemoteException ex) {
				log.error("Rmi Error: " + ex.getMessage(), ex);
			}
		}
	}

}
