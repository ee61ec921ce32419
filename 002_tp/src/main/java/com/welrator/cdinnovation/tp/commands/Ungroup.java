/*
 * Undoable ungrouping of the GroupObjects in a list. redo ungroups the whole list on the canvas.
 * undo, for each GroupObject in the list, takes its members off the canvas and adds the group
 * itself back, skipping list entries that are not groups.
 */
package com.welrator.cdinnovation.tp.commands;

import com.welrator.cdinnovation.tp.objectcanvas.CanvasElement;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.GroupObject;

import java.util.Iterator;
import java.util.LinkedList;

public class Ungroup implements Command
{

	protected LinkedList elements;
	protected ObjectCanvas canvas;

	public Ungroup(LinkedList elements, ObjectCanvas canvas)
	{
		this.elements = elements;
		this.canvas = canvas;
	}
	public void undo()
	{
		Iterator iter = elements.iterator();
		while(iter.hasNext())
		{
			CanvasElement canvasElement = (CanvasElement) iter.next();
			if(canvasElement instanceof GroupObject)
			{
				CanvasElement[] groupElements = ((GroupObject)canvasElement).getElements();
				for(int i=0;i<groupElements.length;i++)
				{
					CanvasElement groupElement = groupElements[i];
					// Members go off the canvas before the group is added back, so they are not
					// left on it as separate elements.
					canvas.removeElement(groupElement);
				}
				canvas.add(canvasElement);
			}
		}
	}
	public void redo()
	{
		canvas.ungroupSelected(elements, false);
	}

}
