/*
 * Undoable drag of one control point of a Changeable element, kept as a start and an end offset.
 * The constructor records the start, and the end comes from setEnddX and setEnddY, staying 0 if
 * they are not called. redo moves the point by end minus start and undo by start minus end, then
 * the parent is snapped when it is Moveable and the canvas snaps to grid.
 */
package com.welrator.cdinnovation.tp.commands;

import com.welrator.cdinnovation.tp.objectcanvas.Changeable;
import com.welrator.cdinnovation.tp.objectcanvas.ControlPoint;
import com.welrator.cdinnovation.tp.objectcanvas.Moveable;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

public class MoveControlPoint implements Command
{

	protected ControlPoint controlPoint;

	protected Changeable parentElement;

	protected ObjectCanvas oc;

	protected int enddX, enddY, startdX, startdY;


	public MoveControlPoint(ControlPoint controlPoint, Changeable parentElement,int startX, int startY,
			ObjectCanvas oc)
	{
		this.controlPoint = controlPoint;
		this.parentElement = parentElement;
		this.oc = oc;
		startdX = startX;
		startdY = startY;
	}
	public void undo()
	{
		// Example: start (10,5) and end (30,20) move the point by (-20,-15) here and by (20,15) in
		// redo.
		parentElement.moveChangepoint(controlPoint, startdX-enddX, startdY-enddY);
		if(parentElement instanceof Moveable && oc.getSnapToGrid())
		{
			oc.snapToGrid((Moveable) parentElement);
		}
	}
	public void redo()
	{
		parentElement.moveChangepoint(controlPoint, enddX-startdX, enddY-startdY);
		if(parentElement instanceof Moveable && oc.getSnapToGrid())
		{
			oc.snapToGrid((Moveable) parentElement);
		}
	}

	public void setEnddX(int dX)
	{
		enddX = dX;
	}

	public void setEnddY(int dY)
	{
		enddY = dY;
	}

}
