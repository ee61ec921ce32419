package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.property.StateProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.objectcanvas.object.ImageButtonCanvasObject;
import com.welrator.cdinnovation.tp.sound.TpSound;
import com.welrator.eib.ObjId;
import com.welrator.eib.ui.ButToggle;
import com.welrator.eib.ui.Hnd2State;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * UI Class to display a button that can be clicked to alternate between ON or
 * OFF.
 */
public class ToggleButton extends ImageButtonCanvasObject implements Hnd2State {

	/**
	 * Two states (0 OFF, 1 ON), short and long push supported, not marked as toggle in the super
	 * call; TYPE_TOGGLE_BUTTON is passed through as the super constructor expects.
	 */
	public ToggleButton(final String s, final int x, final int y,
			final int width, final int height, final UIFactoryIface f,
			final ObjId peerID) {
		super(s, x, y, width, height, 2, f,
				peerID, true, true, false, false,
				G2DUtil.TYPE_TOGGLE_BUTTON);
	}
	
	public ArrayList getProperties() {
		//hide existing ON/OFF states
		boolean change = visualProps == null;
		ArrayList list = super.getProperties();
		if (change) {
			// Explicit On and Off state entries are inserted at positions 3 and 4 of both lists.
			StateProperty sp2 = new StateProperty("i10.2", boolean.class, "On State", "On State", this, PropertyGroups.BUTTON_PART, 1);
			list.add(3, sp2);
			visualProps.add(3, sp2);

			StateProperty sp1 = new StateProperty("i10.1", boolean.class, "Off State", "Off State", this, PropertyGroups.BUTTON_PART, 0);
			list.add(4, sp1);
			visualProps.add(4, sp1);

			// Iterates over a copy so entries can be removed from both lists during the loop.
			// Properties whose id ends in i10 are removed.
			ArrayList toIterate = new ArrayList();
			toIterate.addAll(list);
			for (Iterator iterator1 = toIterate.iterator(); iterator1 
				.hasNext();) {
				Object o = iterator1.next();
				if (!(o instanceof CanvasElementProperty)) {
					continue;
				}
				CanvasElementProperty property = (CanvasElementProperty) o;
				if (property.getId().endsWith("i10")) {
					list.remove(property);
					visualProps.remove(property);
				}
			}
		}
		return super.getProperties();
	}

	/**
	 * Overrides clone(). Create a new ToggleButton object with the same text,
	 * coordinates and size as this one.
	 * 
	 */
	public Object clone(UIFactoryIface f) {
		UIComponent ui = null;
		try {
			ui = (f == null) ? null : f.newUIComponent(ButToggle.class);
		} catch (RemoteException e) {
			log.error("Rmi Error: " + e.getMessage(), e); //$NON-NLS-1$
		}

		ObjId peerId = null;
		try {
			peerId = (ui == null) ? null : ui.getVirtualPeerId();
		} catch (RemoteException e) {
			log.error("Rmi Error: " + e.getMessage(), e); //$NON-NLS-1$
		}

		ToggleButton theClone = new ToggleButton(text, x, y, width, height, f,
				peerId);
		theClone.setCanvas(canvas);
		duplicateFields(theClone);
		return theClone;
	}

	/**
	 * Gets the peer class associated with this canvas object class.
	 * 
	 * @return Class - the peer class
	 */
	public Class getPeerClass() {
		return ButToggle.class;
	}

	//only the short push input type (1) is handled;
	//a press toggles the state and notifies the peer
	public void setPressed(boolean pressed, int xOffset, int yOffset) {
		if (inputType != 1) return;
		if (pressed) {
			// SND_PRESS plays on press and SND_RELEASE on release.
			TpSound.play(TpSound.SND_PRESS);
		} else {
			TpSound.play(TpSound.SND_RELEASE);
		}
		if (pressed) {
			if (log.isDebugEnabled()) {
				log.debug("onClick: factory_class " + factory.getClass() //$NON-NLS-1$
						+ " peerID_class " + uiComponent + " ui_class " //$NON-NLS-1$ //$NON-NLS-2$
						+ this.getClass() + " peer_id " + peerID); //$NON-NLS-1$
			}
			try {
				int prevState = getState();
				// The state flips locally only with autoUpdate. The peer always gets the state
				// from before the press.
				if (getAutoUpdate()) {
					if (prevState == 1) {
						setState(0);
					} else {
						setState(1);
					}
				}
				((ButToggle)uiComponent).onClick(this, prevState, getAutoUpdate());
			} catch (RemoteException e) {
				log.error("Rmi Error: " + e.getMessage(), e); //$NON-NLS-1$
			}
		}
		super.setPressed(pressed, xOffset, yOffset);
	}
	
	
	/**
	 * Gets current state.
	 * 
	 */
	public int getState() {
		return getCurrentState();
	}

	/**
	 * Sets current state. The button will be updated automatically.
	 * 
	 * @param state
	 *            the new state, 1 for ON or 0 for OFF.
	 */
	public void setState(int state) {
		setCurrentState(state);
		invalidate();
	}
}
