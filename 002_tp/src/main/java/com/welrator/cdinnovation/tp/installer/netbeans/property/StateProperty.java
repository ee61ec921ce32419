/*
 * Shows one state value of an HndState as a boolean property: it reads true when the area is
 * currently in requiredState. Writing any value switches the area to requiredState and records an
 * undo command. It plugs into the canvas property model but declines merging, clearing, multi-area
 * and state support.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.property;

import com.welrator.cdinnovation.tp.commands.CommandInvoker;
import com.welrator.cdinnovation.tp.commands.SetStateProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.eib.ui.HndState;

import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import org.openide.nodes.PropertySupport;

public class StateProperty extends PropertySupport.ReadWrite implements CanvasElementProperty
{
	/**
	 * The object whose state is read and changed; it is also returned as the first instance.
	 */
	private HndState area;
	private PropertyGroups.Group group = null;
	/**
	 * The state value this property stands for.
	 */
	private int requiredState;
	private String id;
	private String name;
	private BooleanRadioEditor propEditor;

	public StateProperty(String id, Class type, String name, String description, HndState area, PropertyGroups.Group group, int requiredState)
	{
		super(id, type, name, description);
		this.area = area;
		this.group = group;
		this.requiredState = requiredState;
		this.id = id;
		this.name = name;
		// One editor is created per property and returned by every getPropertyEditor call.
		propEditor = new BooleanRadioEditor(this);
	}

	@Override
	public PropertyEditor getPropertyEditor()
	{
		return propEditor;
	}

	@Override
	public String getDisplayName()
	{
		return name;
	}

	public void setDisplayName(String name)
	{
		this.name = name;
	}

	@Override
	public PropertyGroups.Group getGroup()
	{
		return group;
	}

	@Override
	public String getId()
	{
		return id;
	}

	/**
	 * Returning null here means SheetGenerator never merges this property, so it does not appear
	 * for multi-selections.
	 */
	@Override
	public String getMethod()
	{
		return null;
	}

	@Override
	public void useCurrentAllStates()
	{

	}

	@Override
	public void applyAllAreas()
	{

	}

	@Override
	public void clear()
	{

	}

	@Override
	public void clearAllStates()
	{

	}

	@Override
	public CanvasElementProperty createNewInstace(Object[] instances)
	{
		return null;
	}

	@Override
	public Object getFirstInstance()
	{
		return area;
	}

	@Override
	public Object getValue(CanvasElement element)
	{

		return null;
	}

	@Override
	public void setInstances(Object[] instances)
	{

	}

	@Override
	public boolean supportClear()
	{
		return false;
	}

	@Override
	public boolean supportMultiArea()
	{
		return false;
	}

	@Override
	public boolean supportStates()
	{
		return false;
	}

	@Override
	public Object getValue() throws IllegalAccessException, InvocationTargetException
	{
		try
		{
			// RemoteException from the HndState call is rethrown as an unchecked
			// NullPointerException, since getValue may only throw its declared checked types.
			return (area.getState() == requiredState) ? Boolean.TRUE : Boolean.FALSE;
		}
		catch (RemoteException ex)
		{
			throw new NullPointerException("BUG! IMPOSIBLE!");
		}
	}

	/**
	 * The passed value is ignored: setting always moves the area to requiredState.
	 */
	@Override
	public void setValue(Object obj) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
	{
		//store the undo command, then set the state
		try
		{
			// The undo command captures the previous state, so it must be built before setState
			// changes it.
			SetStateProperty ssp = new SetStateProperty(area, area.getState(), requiredState);
			// Assumes area is a BasicRectangleCanvasObject, whose canvas selects the command
			// invoker.
			CommandInvoker.getInstance(((BasicRectangleCanvasObject) area).getCanvas()).storeCommand(ssp);
			area.setState(requiredState);
		}
		catch (RemoteException ex)
		{
			throw new NullPointerException("BUG! IMPOSIBLE!");
		}
		// Refreshes the property sheet, then redraws the area when it is a canvas rectangle.
		NetbeansUtil.updatePropertySheet(false);
		if (area instanceof BasicRectangleCanvasObject)
		{
			((BasicRectangleCanvasObject) area).invalidate();
			((BasicRectangleCanvasObject) area).repaint();
		}
	}
}
