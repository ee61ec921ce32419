/*
 * Undoable grouping of canvas elements: redo groups the stored element list and keeps the returned
 * GroupObject, and undo ungroups the group from the latest redo, or the constructor's group before
 * any redo.
 */
package com.welrator.cdinnovation.tp.commands;

import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.object.GroupObject;

import java.util.LinkedList;

public class Group implements Command
{

	protected LinkedList elements;
	protected ObjectCanvas canvas;
	protected GroupObject group;

	public Group(GroupObject group, LinkedList elements, ObjectCanvas canvas)
	{
		this.elements = elements;
		this.canvas = canvas;
		this.group = group;
	}
	public void undo()
	{
		LinkedList list = new LinkedList();
		list.add(group);
		canvas.ungroupSelected(list, false);
	}
	public void redo()
	{
		group = canvas.groupSelected(elements, false);
	}

}
