/*
 * Radio-style boolean property that shows, and sets, whether area index 0 of one
 * WestCenterEastArea is the area being edited. A BooleanRadioEditor renders it. It is tied to that
 * single area rather than to a selection, so the instance, clear, state and multi-area methods of
 * CanvasElementProperty do nothing or return fixed values. Choosing it stores a
 * SetHorizontalProperty command in the canvas's CommandInvoker before the edited area changes.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.canvasobjects.WestCenterEastArea;
import com.welrator.cdinnovation.tp.commands.CommandInvoker;
import com.welrator.cdinnovation.tp.commands.SetHorizontalProperty;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;

import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;

import org.openide.nodes.PropertySupport;

public class HorizontalUpProperty extends PropertySupport.ReadWrite implements CanvasElementProperty {
	private WestCenterEastArea area;
	private PropertyGroups.Group group;
	private String id;
	private String name;
	private BooleanRadioEditor propEditor;
	
	public HorizontalUpProperty(String id, Class type, String name,
			String description, WestCenterEastArea area, PropertyGroups.Group group) {
		super(id, type, name, description);
		this.area = area;
		this.group = group;
		this.id = id;
		this.name = name;
		// The editor receives this property so it can read and set the value.
		propEditor = new BooleanRadioEditor(this);
	}
	
	public PropertyEditor getPropertyEditor() {
		return propEditor;		
	}
	
	public String getDisplayName() {
		return name;
	}

	public void setDisplayName(String displayName) {
		this.name = displayName;
	}

	public void clear() {}

	public void clearAllStates() {}

	public CanvasElementProperty createNewInstace(Object[] instances) {
		return null;
	}

	public PropertyGroups.Group getGroup() {
		return group;
	}

	/**
	 * Returns the area itself, not a canvas element.
	 */
	public Object getFirstInstance() {
		return this.area;
	}

	public String getId() {
		return this.id;
	}

	public String getMethod() {
		return null;
	}

	public Object getValue(CanvasElement bsco) {
		return null;
	}

	public void setInstances(Object[] instances) {}

	public void useCurrentAllStates() {}

	public void applyAllAreas() {}

	public boolean supportClear() {
		return false;
	}

	public boolean supportMultiArea() {
		return false;
	}

	public boolean supportStates() {
		return false;
	}

	// area index 0 is the up area
	public Object getValue() throws IllegalAccessException,
			InvocationTargetException {
		return area.getCurrentEditedArea() == 0 ? Boolean.TRUE:Boolean.FALSE;
	}
        
	public void setValue(Object value) throws IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		// The command is built before setCurrentEditedArea runs, so it holds the old index
		// together with 0. The value argument is never read, so any call selects area 0.
		SetHorizontalProperty svp = new SetHorizontalProperty(this.area, this.area.getCurrentEditedArea(), 0);
		CommandInvoker.getInstance(this.area.getCanvas()).storeCommand(svp);
		this.area.setCurrentEditedArea(0);
	}
}
