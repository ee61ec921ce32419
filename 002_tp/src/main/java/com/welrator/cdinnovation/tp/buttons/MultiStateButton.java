/*
 * Puts a button with a fixed number of states on the canvas and ties it to a remote ButMultiState
 * peer. On release, when the input type is 1, it shows a choice dialog listing one keypad name per
 * state, and it forwards the chosen index to the peer with onSetState. The peer sets the displayed
 * state through setState. keypadStatesNames is sized to numberOfStates in the constructor,
 * truncated by reduceNumberOfStates, and copied across by duplicateFields. getProperties inserts
 * per-state visual properties and keypad editing properties into the property list when it is
 * first built.
 */
package com.welrator.cdinnovation.tp.buttons;

import com.welrator.cdinnovation.tp.installer.netbeans.property.CanvasElementProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.InputNoneReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.KeypadNameProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.PropertyGroups;
import com.welrator.cdinnovation.tp.installer.netbeans.property.StateProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.property.TagIntegerProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.object.ImageButtonCanvasObject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.Utils;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.ModalDialogShownException;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.MultiButtonChoiceDialog;
import com.welrator.cdinnovation.tp.sound.TpSound;
import com.welrator.eib.ObjId;
import com.welrator.eib.ui.ButMultiState;
import com.welrator.eib.ui.HndState;
import com.welrator.eib.ui.UIComponent;
import com.welrator.eib.ui.UIFactoryIface;

import java.awt.Font;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;

public class MultiStateButton extends ImageButtonCanvasObject implements HndState{
	
	/**
	 * Text used as both the title and the prompt of the choice dialog.
	 */
	protected String keypadTitle = "Set Value";
	/**
	 * One dialog label per state, indexed from 0. getKeypadName and setKeypadName do no bounds
	 * check.
	 */
	protected String keypadStatesNames[];
	
	public MultiStateButton(String text, int x, int y, int width, int height, UIFactoryIface factory, ObjId peerID, int numberOfStates) {
		super(text, x, y, width, height, numberOfStates, factory, peerID, true, true, false, false, G2DUtil.TYPE_MULTISTATE_BUTTON);
		keypadStatesNames = new String[numberOfStates];
		// Default labels count from 1. With 3 states they are "State 1", "State 2" and "State 3".
		for(int i = 0; i < keypadStatesNames.length ; i++)
			keypadStatesNames[i] = "State "+(i+1);
	}
	
	
	public boolean reduceNumberOfStates(int newNumberOfStates){
		// The names array is trimmed only after the superclass accepts the new count.
		// Arrays.copyOf then keeps the first newNumberOfStates entries, so reducing from 4 to 2
		// keeps "State 1" and "State 2".
		if (!super.reduceNumberOfStates(newNumberOfStates)) return false;
		
		if(keypadStatesNames != null)
			keypadStatesNames = Arrays.copyOf(keypadStatesNames, newNumberOfStates);
		
		return true;
	}
	
	/**
	 * @return Returns the keypadTitle.
	 */
	public String getKeypadTitle() {
		return keypadTitle;
	}
	/**
	 * @param keypadTitle The keypadTitle to set.
	 */
	public void setKeypadTitle(String keypadTitle) {
		this.keypadTitle = keypadTitle;
	}

	/** "Use for all states": the title is shared by the states. */
	public void setKeypadTitleAll(String keypadTitle) {
		setKeypadTitle(keypadTitle);
	}
	/**
	 * Set the current state of the multybutton
	 */
	public void setState(int state) {
		setCurrentState(state);
		invalidate();
	}
	
	/**
	 * Get the current state of the button
	 */
	public int getState(){
		return getCurrentState();
	}
	
	
	public ArrayList getProperties(){
		
		boolean change = visualProps == null;
		
		ArrayList list = super.getProperties();
		
		
		if(change){
			StateProperty sp1;
			// Adds one StateProperty per state, with ids "i10.1", "i10.2" and so on, at positions
			// 4, 5 and onward. These ids do not end in "i10", so the removal pass below leaves
			// them in place.
			for(int i = 1; i <= numberOfStates; i++){
				sp1 = new StateProperty("i10."+i,boolean.class, "State "+i, "State "+i, this, PropertyGroups.BUTTON_PART,i-1);
				list.add(i+3,sp1);
				visualProps.add(i+3,sp1);
			}
			
			ArrayList toIterate = new ArrayList();
			toIterate.addAll(list);
			Iterator iterator = toIterate.iterator();
			while(iterator.hasNext()){
				Object o = iterator.next();
				if(o instanceof CanvasElementProperty){
					CanvasElementProperty property = (CanvasElementProperty)o;
					// A property ending in "i10" or "i8" is removed. A property ending in "i7" is
					// replaced by a group of properties at positions 3, 4 and 5 onward: an
					// input-method choice between None and KeyPad, the keypad title, and one text
					// field per state name.
					if(property.getId().endsWith("i10")){
						list.remove(property);
						visualProps.remove(property);
					}
					else if(property.getId().endsWith("i8")){
						list.remove(property);
						visualProps.remove(property);
					}
					else if(property.getId().endsWith("i7")){
						list.remove(property);
						visualProps.remove(property);
						
						TagIntegerProperty tip = new TagIntegerProperty("i7",
								"Input Method", "Input Method", true, new String[]{"None", "KeyPad"},
								"InputType", false, new Object[]{this}, (ObjectCanvas)canvas, PropertyGroups.GENERAL);
						
						list.add(3,tip);
						visualProps.add(3,tip);
						
						InputNoneReflectionProperty ika = new InputNoneReflectionProperty("i7.0",
								String.class, "Keypad Title", "Keypad Title","KeypadTitle", true, true, new Object[]{this}, (ObjectCanvas)canvas, PropertyGroups.GENERAL);
						list.add(4,ika);
						visualProps.add(4,ika);
						
						// With 3 states, the keypad name properties get ids "i7.1" to "i7.3" and
						// sit at positions 5 to 7.
						for(int i = 0; i < keypadStatesNames.length ; i++){
							KeypadNameProperty knp = new KeypadNameProperty("i7."+(i+1),"Keypad State "+(i+1)+" Text", "Keypad State "+(i+1)+" Text",this, PropertyGroups.GENERAL, i);
							list.add(5+i,knp);
							visualProps.add(5+i,knp);
						}
					}
				}
			}
			
		}
		
		return super.getProperties();
	}
	
	public Object clone(UIFactoryIface factory){
		// The state count is passed to the factory as the "NumStates" property, so the new peer
		// matches the copy.
		Properties p = new Properties();
		p.put("NumStates",""+ numberOfStates);
		
		UIComponent component = null;
		try {
			component = factory != null ? factory.newUIComponent(ButMultiState.class, p) : null;
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		ObjId freshPeerId = null;
		
		try {
			freshPeerId = component != null ? component.getVirtualPeerId() : null;
		} catch (RemoteException ex) {
			log.error("Rmi Error: "+ex.getMessage(), ex);
		}
		
		MultiStateButton object = new MultiStateButton(text, x, y, width, height, factory, freshPeerId, numberOfStates);
		object.setCanvas(canvas);
		
		duplicateFields(object);
		
		return object;
	}
	
	
	
	public void duplicateFields(BasicRectangleCanvasObject object){
		super.duplicateFields(object);
		((MultiStateButton)object).keypadTitle = this.keypadTitle;					
		// Copies numberOfStates names. The target's array was sized to the same count by the
		// constructor in clone.
		System.arraycopy(this.keypadStatesNames,0,((MultiStateButton)object).keypadStatesNames,0, this.numberOfStates);
	}
	
	public String getKeypadName(int state) {
		return this.keypadStatesNames[state];
	}
	
	public Class getPeerClass() {
		return ButMultiState.class;
	}
	
	public void setKeypadName(int state, String name) {
		if (name == null){
			// A null name is stored as an empty string, so the dialog never receives a null label.
			this.keypadStatesNames[state] = "";
		}
		else{
			this.keypadStatesNames[state] = name;
		}
	}
	
	public void setPressed(boolean pressed, int x, int y){
		// Touches are ignored unless the input type is 1. In that case neither the sound nor the
		// superclass press handling runs.
		if (inputType != 1) return;
		
		if(pressed)
			TpSound.play(TpSound.SND_PRESS);
		else
			TpSound.play(TpSound.SND_RELEASE);
		if(!pressed){
			if (log.isDebugEnabled())
				if (factory != null)
					log.debug("onSetState: factory_class " + factory.getClass() + " peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
				else
					log.error("onSetState: factory_class=!null! peerID_class " + uiComponent + " ui_class " + this.getClass() + " peer_id " + peerID);
			
			
			MultiButtonChoiceDialog multiButtonChoiceDialog;
			try {
				// The dialog opens with the current state preselected. The peer is told only when
				// OK is pressed, and the choice is passed as an index. If another modal dialog is
				// already open, nothing is sent.
				multiButtonChoiceDialog = new MultiButtonChoiceDialog(new Font("Arial",Font.PLAIN,20), Utils.getTopLevelParent(this.getCanvas().getParent()), this.keypadTitle, this.keypadTitle, this.keypadStatesNames, this.getCurrentState());
				if(multiButtonChoiceDialog.okPressed()){
					try {
						((ButMultiState)uiComponent).onSetState(this, multiButtonChoiceDialog.getSelectedItem());
					} catch (RemoteException ex) {
						log.error("Rmi Error: "+ex.getMessage(), ex);
					}
				}
			} catch (ModalDialogShownException e) {
				// another modal dialog is already shown
			}
		
		}
		// Runs for both press and release, after the dialog has closed.
		super.setPressed(pressed, x, y);
	}
}
