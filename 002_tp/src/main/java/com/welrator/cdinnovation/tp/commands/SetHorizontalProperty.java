/*
 * Undoable change of which part of a WestCenterEastArea is being edited: undo and redo set the old
 * or new state index, refresh the property sheet, then invalidate and repaint the area.
 */
package com.welrator.cdinnovation.tp.commands;

import com.welrator.cdinnovation.tp.canvasobjects.WestCenterEastArea;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;

public class SetHorizontalProperty implements Command
{

	private WestCenterEastArea area;
	private int oldState, newState;

	public SetHorizontalProperty(WestCenterEastArea area,int oldState,int newState)
	{
		this.area = area;
		this.oldState = oldState;
		this.newState = newState;
	}
	
	public void undo()
	{
		area.setCurrentEditedArea(oldState);
		NetbeansUtil.updatePropertySheet(false);
		area.invalidate();
		area.repaint();
	}
	public void redo()
	{
		area.setCurrentEditedArea(newState);
		NetbeansUtil.updatePropertySheet(false);
		area.invalidate();
		area.repaint();
	}


}
