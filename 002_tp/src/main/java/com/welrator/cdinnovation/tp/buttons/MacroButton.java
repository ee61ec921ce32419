/*
 * Puts a macro button on the canvas and ties it to a remote ButMacro peer. setPressed times each
 * press and release. A short press calls the peer's onClick, a long press calls onLongClick, and
 * an ultra-long press calls forceEdit, which opens the macro editor. When the button sits on an
 * ObjectCanvas outside standalone mode, clone and onDestroy keep the project's per-load-definition
 * macro loads in step: clone copies them to the new peer, and onDestroy deletes them. setProject
 * and setTPApplet supply the targets that forceEdit needs.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.installer.netbeans.project.StateManager;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.DeviceProject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.MacroFrame;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.applet.TPApplet;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.awt.ObjectCanvasFrameAWT;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.ModalDialogShownException;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.WarningDialog;
import com.welrator.cdinnovation.tp.sound.TpSound;
import com.welrator.eib.Load;
import com.welrator.eib.LoadDef;
import com.welrator.eib.ObjId;
import com.welrator.eib.ui.ButMacro;
import com.welrator.eib.ui.HndMacro;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.awt.Font;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

public class MacroButton extends ToggleButton implements HndMacro{
	private static final long serialVersionUID = 2732535121392291858L;
	
	public static final double MAX_DELAY = 60.0;
	
	/**
	 * Time in milliseconds of the last press. setPressed writes it on press and reads it on
	 * release to measure how long the button was held.
	 */
	protected transient long lastPressed;
	
	protected transient DeviceProject project;
	protected transient TPApplet applet;
	
	
	public MacroButton(int x, int y, int width, int height, String text, UIFactoryIface factory, ObjId peerID) {
		super(text, x, y, width, height, factory, peerID);
		setType(G2DUtil.TYPE_MACRO_BUTTON);
	}
	
	public void setProject(DeviceProject project){
		this.project = project;
	}
	
	public ArrayList getProperties(){
		
		// Captured before the super call, so the pruning below runs only on a call where
		// visualProps was null on entry.
		boolean change = visualProps == null;
		
		ArrayList list = super.getProperties();
		
		
		if(change){
			// Iterates a copy so that removing entries from list does not disturb the iterator.
			// Every property whose id ends in "i8" is dropped from both list and visualProps.
			ArrayList toIterate = new ArrayList();
			toIterate.addAll(list);
			Iterator iterator = toIterate.iterator();
			while(iterator.hasNext()){
				Object o = iterator.next();
				if(o instanceof CanvasElementProperty){
					CanvasElementProperty property = (CanvasElementProperty)o;
					if(property.getId().endsWith("i8")){
						list.remove(property);
						visualProps.remove(property);
					}
				}
			}
		}
		
		
		return super.getProperties();
	}
	
	public Object clone(UIFactoryIface factory) {
		UIComponent newUIComponent = null;
		try {
			// With a null factory, or when the remote call fails, no peer is created and
			// freshPeerId stays null. The clone is still built, but it has no peer.
			newUIComponent = factory != null ? factory.newUIComponent(ButMacro.class) : null;
		} catch (RemoteException ex) {
			log.error("Rmi Error: "+ex.getMessage(), ex);
		}
		
		ObjId freshPeerId = null;
		
		try {
			freshPeerId = newUIComponent != null ? newUIComponent.getVirtualPeerId() : null;
		} catch (RemoteException ex) {
			log.error("Rmi Error: "+ex.getMessage(), ex);
		}
		
		MacroButton object = new MacroButton(x, y, width, height, text, factory, freshPeerId);
		object.setCanvas(canvas);
		duplicateFields(object);
		
		// Loads are copied only for project-backed canvases. Standalone objects skip this step.
		if (canvas instanceof ObjectCanvas && !standalone){
			
			TPProject tpProject = ((ObjectCanvas)canvas).getTPProject();
			
			if (tpProject != null){
				Load macroLoad;
				Load newLoad;
				
				Iterator it = tpProject.getEibProject().getLoadDefs();
				
				while (it.hasNext()){
					LoadDef nextLoadDef = (LoadDef)it.next();
					
					try {
						// For each load definition in the EIB project, a load this macro holds is
						// recreated on the new peer with addLoad and filled from the original with
						// set. The project is then flagged as changed so the copy is persisted.
						macroLoad = ((ButMacro)uiComponent).getLoad(nextLoadDef.getId());
						if(macroLoad != null && newUIComponent != null){
							newLoad = ((ButMacro)newUIComponent).addLoad(nextLoadDef.getId());
							newLoad.set(macroLoad);
							tpProject.setEibProjectChanged(true);
						}
					} catch (RemoteException ex) {
						log.error("Rmi Error: "+ex.getMessage(), ex);
					}
				}
			}
		}
		
		return object;
	}

	public Class getPeerClass() {
		return ButMacro.class;
	}
	
	public ButMacro getUiComponent() {
		return (ButMacro)uiComponent;
	}
	
	public void onDestroy() {
		super.onDestroy();
		
		// Removes this macro's loads for every load definition. The project is marked changed only
		// when delLoad reports that something was actually removed.
		if (canvas instanceof ObjectCanvas && uiComponent != null && !standalone){
			
			TPProject tpProject = ((ObjectCanvas)canvas).getTPProject();
			
			if (tpProject != null){
				Iterator it = tpProject.getEibProject().getLoadDefs();
				
				while (it.hasNext()){
					LoadDef nextLoadDef = (LoadDef)it.next();
					if (log.isDebugEnabled()) log.debug("deleating macro load with load def="+nextLoadDef.getName());
					try {
						if (((ButMacro)uiComponent).delLoad(nextLoadDef.getId())){
							tpProject.setEibProjectChanged(true);
						}
					} catch (RemoteException ex) {
						log.error("Rmi Error: "+ex.getMessage(), ex);
					}
					
					// Runs once per load definition, inside the loop, so listeners are notified
					// even when no load was deleted.
					StateManager.getDefault().notifyStateListeners(tpProject);
				}
			}
		}
	}

	public void setPressed(boolean pressed, int x, int y) {
		// Only input type 1 reacts to touches. For any other type, press and release are ignored,
		// and pressed is not updated.
		if (inputType != 1) return;
		
		if (!pressed) {
			// Hold time in milliseconds. The delay getters return seconds, hence the factor of
			// 1000. The ultra-long threshold is tested first, so a hold that passes both
			// thresholds goes to forceEdit. For example, with a long delay of 1.0 and an
			// ultra-long delay of 5.0, a 2500 ms hold calls onLongClick, a 6000 ms hold calls
			// forceEdit, and a 300 ms hold calls onClick.
			long mLsec = System.currentTimeMillis() - lastPressed;
			if (mLsec > getUltraLongPushDelay()*1000.0){
				TpSound.play(TpSound.SND_ULONG_PUSH);
				
				if (log.isDebugEnabled()) log.debug("onUltraLongClick: factory_class " + (factory != null ? factory.getClass().toString() : "null") + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
				this.forceEdit();
			}
			else if (mLsec > getLongPushDelay() * 1000.0) {
				TpSound.play(TpSound.SND_LONG_PUSH);
				
				if (log.isDebugEnabled()) log.debug("onLongClick: factory_class " + (factory != null ? factory.getClass().toString() : "null") + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
				try {
					((ButMacro)uiComponent).onLongClick(this);
				} catch (RemoteException ex) {
					log.error("Rmi Error: "+ex.getMessage(), ex);
				}
			}
			else {
				if (log.isDebugEnabled()) log.debug("onClick: factory_class " + (factory != null ? factory.getClass().toString() : "") + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
				TpSound.play(TpSound.SND_REPEAT);
				try {
					((ButMacro)uiComponent).onClick(this);
				} catch (RemoteException ex) {
					log.error("Rmi Error: "+ex.getMessage(), ex);
				}
			}
		}
		else{
			// Pressing only records the start time and plays a sound. Every peer callback fires on
			// release.
			lastPressed = System.currentTimeMillis();
			TpSound.play(TpSound.SND_PRESS);
		}
		this.pressed = pressed;
		this.invalidate();
		this.repaint();
	}

	public void setTPApplet(TPApplet applet) {
		this.applet = applet;
	}
	
	public void forceEdit(){
		// In a decorated window the editor is refused with a warning. A ModalDialogShownException
		// means another modal dialog already has focus, so nothing more is shown.
		if(!ObjectCanvasFrameAWT.UNDECORATED){
			try {
				new WarningDialog(new Font("Arial",Font.PLAIN,16),ObjectCanvasFrameAWT.getInstance(),"WARNING!","Can not show the macro editor in Run-mode!");
			} catch (ModalDialogShownException e) {
			}
			return;
		}
		else if(project != null && ObjectCanvasFrameAWT.UNDECORATED){
			// Hands the macro and the current page index to the MacroFrame singleton. The canvas
			// frame instance is deleted before the editor is made visible.
			MacroFrame instance = MacroFrame.getInstance(this.project);
			instance.reset(this, ObjectCanvasFrameAWT.getInstance(project).getCurrentPageIndex());
			ObjectCanvasFrameAWT.delInstance();
			instance.setVisible(true);
		}
		else if (applet != null){
			log.debug("macro but switching to applet!");
			applet.gotoMacroEditorPage(this);
		}
	}
	
	
}
