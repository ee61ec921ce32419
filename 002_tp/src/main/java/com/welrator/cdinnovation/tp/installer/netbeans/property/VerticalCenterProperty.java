/*
 * Shows a boolean radio choice that is true when index 1 is the edited area of a
 * NorthCenterSouthArea. Setting it records a SetVerticalProperty command with the canvas's
 * CommandInvoker and then makes index 1 current. The property is bound to one area, not to
 * selected instances, so its clear, state, multi-area and instance operations do nothing or return
 * null or false. It is hidden while the area's center is disabled.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.canvasobjects.NorthCenterSouthArea;
import com.welrator.cdinnovation.tp.commands.CommandInvoker;
import com.welrator.cdinnovation.tp.commands.SetVerticalProperty;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;

import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;

import org.openide.nodes.PropertySupport;

public class VerticalCenterProperty extends PropertySupport.ReadWrite
		implements CanvasElementProperty {
	private NorthCenterSouthArea area;
	private PropertyGroups.Group group;
	private String id;
	private String name;

	/**
	 * Built once in the constructor around this property and returned by every getPropertyEditor
	 * call.
	 */
	private BooleanRadioEditor propEditor;

	public VerticalCenterProperty(String id, Class type, String displayName,
			String description, NorthCenterSouthArea area, PropertyGroups.Group group) {
		super(id, type, displayName, description);
		this.area = area;
		this.group = group;
		this.id = id;
		this.name = displayName;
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

	// area index 1 is the centre area
	@Override
	public Object getValue() throws IllegalAccessException,
			InvocationTargetException {
		// For a current index of 2 this returns false, while the down property returns true and
		// the up one false, so exactly one of the three reads true.
		return area.getCurrentEditedArea() == 1 ? Boolean.TRUE
				: Boolean.FALSE;
	}

	@Override
	public boolean isHidden() {
		// Only this property hides itself; the up and down properties stay visible whatever the
		// center setting is.
		return !area.getEnableCenterArea();
	}

	@Override
	public void setValue(Object pValue) throws IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		// The command is created before the switch so it holds the old index as well as the target
		// 1; reversing these steps would store 1 as both.
		SetVerticalProperty svp = new SetVerticalProperty(area,
				area.getCurrentEditedArea(),
				1);
		CommandInvoker.getInstance(area.getCanvas()).storeCommand(svp);
		// The passed value is ignored: any set, even false, makes the center area current.
		area.setCurrentEditedArea(1);

	}

}
