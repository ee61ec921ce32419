/*
 * Undoable shift of several Moveable elements by the difference between an end and a start offset;
 * the end comes from setEnddX and setEnddY after construction and stays 0 otherwise. redo moves
 * each element by end minus start, undo by the opposite, snapping each when the canvas snaps to
 * grid.
 */
package com.welrator.cdinnovation.tp.commands;

import com.welrator.cdinnovation.tp.objectcanvas.Moveable;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

public class MoveRelative implements Command
{
	protected Moveable[] elements;
	protected ObjectCanvas oc;
	protected int enddX, enddY, startdX, startdY;
	public MoveRelative(ObjectCanvas oc,Moveable[] object, int startdX, int startdY)
	{
		this.elements = object;
		this.startdX = startdX;
		this.startdY = startdY;
		this.oc = oc;
	}
	public void undo()
	{
		for (int i = 0; i < elements.length; i++)
		{
			Moveable element = elements[i];
			// Example: start (2,3) and end (12,8) move every element by (-10,-5) here and by
			// (10,5) in redo.
			element.move(startdX-enddX, startdY-enddY);
			if(oc.getSnapToGrid())
			{
				oc.snapToGrid(element);
			}
		}
	}
	public void redo()
	{
		for (int i = 0; i < elements.length; i++)
		{
			Moveable element = elements[i];
			element.move(enddX-startdX, enddY-startdY);
			if(oc.getSnapToGrid())
			{
				oc.snapToGrid(element);
			}
		}
	}
	/**
	 * @param enddX The enddX to set.
	 */
	public void setEnddX(int enddX)
	{
		this.enddX = enddX;
	}
	/**
	 * @param enddY The enddY to set.
	 */
	public void setEnddY(int enddY)
	{
		this.enddY = enddY;
	}
}
