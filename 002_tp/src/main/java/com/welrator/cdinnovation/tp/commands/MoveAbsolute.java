/*
 * Undoable move that puts each element at stored absolute coordinates, undo using oldX/oldY and
 * redo newX/newY, matched to elements by index. After placing an element it snaps it when the
 * canvas snaps to grid, and it invalidates and repaints CanvasElements.
 */
package com.welrator.cdinnovation.tp.commands;

import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.Moveable;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

public class MoveAbsolute implements Command
{

	/**
	 * Parallel to elements; each needs at least elements.length entries or the loops throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] oldX, oldY, newX, newY;
	private Moveable[] elements;

	protected ObjectCanvas oc;

	public MoveAbsolute(int[] oldX, int[] oldY, int[] newX, int[] newY, Moveable[] elements, ObjectCanvas oc)
	{
		this.oldX = oldX;
		this.oldY = oldY;
		this.newX = newX;
		this.newY = newY;
		this.elements = elements;
		this.oc = oc;
	}
	public void undo()
	{
		for (int i = 0; i < elements.length; i++) 
		{
			Moveable element = elements[i];
			element.setX(oldX[i]);
			element.setY(oldY[i]);
			// Snapping follows the raw placement, so the final position can differ from the stored
			// coordinates.
			if(oc.getSnapToGrid())
			{
				oc.snapToGrid(element);
			}
			// Only CanvasElements are invalidated and repainted; other Moveables are just placed.
			if(element instanceof CanvasElement)
			{
				((CanvasElement)element).invalidate();
				((CanvasElement)element).repaint();
			}
		}
	}
	public void redo()
	{
		for (int i = 0; i < elements.length; i++) 
		{
			Moveable element = elements[i];
			element.setX(newX[i]);
			element.setY(newY[i]);
			if(oc.getSnapToGrid())
			{
				oc.snapToGrid(element);
			}
			if(element instanceof CanvasElement)
			{
				((CanvasElement)element).invalidate();
				((CanvasElement)element).repaint();
			}
		}
	}
}
