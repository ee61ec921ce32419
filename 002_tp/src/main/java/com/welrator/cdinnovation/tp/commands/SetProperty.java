package com.welrator.cdinnovation.tp.commands;

import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

import java.lang.reflect.Array;

/**
 * Sets a property through NetbeansUtil. Methods whose names end in "All" are called with an array
 * type of the given type; a type that is an array already is used as is.
 */
public class SetProperty implements Command {

	private ObjectCanvas instance;
	private String method;
	private Object[] newValues;
	private Object[] oldValues;
	private Class type;
	private Object[] elements;
	
	
	public SetProperty(ObjectCanvas instance,String method, Object[] newValues,Object[] oldValues, Class type,Object[] elements)
	{
		this.instance = instance;
		this.method = method;
		this.newValues = newValues;
		this.oldValues =oldValues;
		this.type = type;
		this.elements = elements;
	}

	public void undo()
	{
		if(!method.endsWith("All") || type.isArray())
			NetbeansUtil.setDataValue(instance, method, oldValues,type, false, elements);
		else
			NetbeansUtil.setDataValue(instance, method, oldValues,Array.newInstance(type, 1).getClass(), false, elements);
		NetbeansUtil.updatePropertySheet(false);
	}
	public void redo()
	{
		// For "All" methods, redo passes a single new value with the plain element type. A null or
		// multi-valued array uses the array type, as undo always does.
		if(!method.endsWith("All") || type.isArray())
			NetbeansUtil.setDataValue(instance, method, newValues,type, false, elements);
		else if(newValues==null||newValues.length!=1)
			NetbeansUtil.setDataValue(instance, method, newValues,Array.newInstance(type, 1).getClass(), false, elements);
		else
			NetbeansUtil.setDataValue(instance, method, newValues,type, false, elements);
		NetbeansUtil.updatePropertySheet(false);
	}
}
