/*
 * Undoable change of the state of an HndState object: undo and redo call setState with the old or
 * new value, refresh the property sheet, and repaint the object when it is a
 * BasicRectangleCanvasObject. setState declares RemoteException, which both methods turn into an
 * unchecked NullPointerException, so callers of undo and redo handle no checked exception.
 */
package com.welrator.cdinnovation.tp.commands;

import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.object.BasicRectangleCanvasObject;
import com.welrator.eib.ui.HndState;

import java.rmi.RemoteException;

public class SetStateProperty implements Command
{

	private HndState area;
	private int oldState, newState;

	public SetStateProperty(HndState area,int oldState,int newState)
	{
		this.area = area;
		this.oldState = oldState;
		this.newState = newState;
	}
	
	public void undo()
	{
		try
		{
			area.setState(oldState);
			NetbeansUtil.updatePropertySheet(false);
			// Only this type is invalidated and repainted here; other HndState objects just change
			// state.
			if(area instanceof BasicRectangleCanvasObject)
			{
				((BasicRectangleCanvasObject)area).invalidate();
				((BasicRectangleCanvasObject)area).repaint();
			}
		} catch (RemoteException e)
		{

			throw new NullPointerException("BUG! IMPOSIBLE!");
		}
	}
	public void redo()
	{
		try
		{
			area.setState(newState);
			NetbeansUtil.updatePropertySheet(false);
			if(area instanceof BasicRectangleCanvasObject)
			{
				((BasicRectangleCanvasObject)area).invalidate();
				((BasicRectangleCanvasObject)area).repaint();
			}
		} catch (RemoteException e)
		{

			throw new NullPointerException("BUG! IMPOSIBLE!");
		}
	}


}
