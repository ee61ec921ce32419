/*
 * Shows a boolean radio choice that is true when index 0 is the edited area of a
 * NorthCenterSouthArea. Setting it records a SetVerticalProperty command from the current index to
 * 0 with the canvas's CommandInvoker, then makes index 0 current. Being bound to one area, it
 * implements the clear, state, multi-area and instance operations as no-ops or null and false
 * results.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.canvasobjects.NorthCenterSouthArea;
import com.welrator.cdinnovation.tp.commands.CommandInvoker;
import com.welrator.cdinnovation.tp.commands.SetVerticalProperty;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;

import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;

import org.openide.nodes.PropertySupport;

public class VerticalUpProperty extends PropertySupport.ReadWrite
implements CanvasElementProperty {

	private NorthCenterSouthArea area;
	private PropertyGroups.Group group;
	private String id;
	private String name;

	
	/**
	 * Created once in the constructor with this property passed in, and shared by every
	 * getPropertyEditor call.
	 */
	private BooleanRadioEditor propEditor;
	
	public VerticalUpProperty(String id, Class type, String displayName,
			String description, NorthCenterSouthArea area, PropertyGroups.Group group) {
		super(id, type, displayName, description);
		this.area = area;
		this.name = displayName;
		this.group = group;
		this.id = id;
		propEditor = new BooleanRadioEditor(this);
	}

	@Override
	public PropertyEditor getPropertyEditor() {
		return propEditor;
	}

	@Override
	public String getDisplayName() {
		return this.name;
	}
	

	@Override
	public void setDisplayName(String displayName) {
		this.name = displayName;
		
	}


	@Override
	public PropertyGroups.Group getGroup() {
		return this.group;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public void useCurrentAllStates() {

	}

	@Override
	public void applyAllAreas() {

	}

	@Override
	public void clear() {

	}

	@Override
	public void clearAllStates() {

	}

	@Override
	public CanvasElementProperty createNewInstace(Object[] instances) {
		return null;
	}

	@Override
	public Object getFirstInstance() {
		return area;
	}

	@Override
	public String getMethod() {
		return null;
	}

	@Override
	public Object getValue(CanvasElement element) {

		return null;
	}

	@Override
	public void setInstances(Object[] instances) {

	}

	@Override
	public boolean supportClear() {
		return false;
	}

	@Override
	public boolean supportMultiArea() {
		return false;
	}

	@Override
	public boolean supportStates() {
		return false;
	}

	// area index 0 is the upper area
	@Override
	public Object getValue() throws IllegalAccessException,
			InvocationTargetException {
		// A current index of 1 or 2 gives false; only index 0 gives true.
		return area.getCurrentEditedArea() == 0 ? Boolean.TRUE
				: Boolean.FALSE;
	}

	@Override
	public void setValue(Object pValue) throws IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		// The command is made first so it captures the old index before the area moves to 0;
		// making it afterwards would record 0 as both.
		SetVerticalProperty svp = new SetVerticalProperty(area,
				area.getCurrentEditedArea(),
				0);
		CommandInvoker.getInstance(area.getCanvas()).storeCommand(svp);
		// pValue is ignored, so setting the property to any value, even false, switches to area 0.
		area.setCurrentEditedArea(0);

	}

}
