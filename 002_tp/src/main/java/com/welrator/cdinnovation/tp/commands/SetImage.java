/*
 * Undoable setting of one String property, named by method, on several elements through
 * NetbeansUtil.setDataValue. redo gives every element the same newValue, while undo gives each
 * element back its own entry in oldValues by index, so oldValues needs at least as many entries as
 * elements. Each element is repainted, then the canvas and the property sheet.
 */
package com.welrator.cdinnovation.tp.commands;

import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

public class SetImage implements Command
{
	protected String newValue;
	protected String[] oldValues;
	protected ObjectCanvas instance;
	protected Object[] elements;
	protected String method;

	public SetImage(ObjectCanvas instance,String newValue, String[] oldValues,Object[] elements, String method)
	{
		this.instance = instance;
		this.newValue = newValue;
		this.oldValues = oldValues;
		this.elements = elements;
		this.method = method;
	}

	
	public void undo()
	{
		for (int i = 0; i < elements.length; i++)
		{
			Object element = elements[i];

			NetbeansUtil.setDataValue(element, method, String.class, oldValues[i]);
			NetbeansUtil.forceRepaint(element);
		}
		instance.repaint();
		NetbeansUtil.updatePropertySheet(false);
	}
	public void redo()
	{
		for (int i = 0; i < elements.length; i++)
		{
			Object element = elements[i];

			NetbeansUtil.setDataValue(element, method, String.class, newValue);
			NetbeansUtil.forceRepaint(element);
		}
		instance.repaint();
		NetbeansUtil.updatePropertySheet(false);
	}
}
