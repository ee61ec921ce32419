/*
 * Undoable renaming of the keypad for one state of a MultiStateButton: undo and redo pass the
 * stored state with the old or new name to setKeypadName, then refresh the property sheet and
 * repaint the button.
 */
package com.welrator.cdinnovation.tp.commands;

import com.welrator.cdinnovation.tp.buttons.MultiStateButton;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;

public class SetKeyPadName implements Command
{

	private MultiStateButton area;
	private int state;
	private String oldName,newName;

	public SetKeyPadName(MultiStateButton area,int state,String oldName,String newName)
	{
		this.area = area;
		this.state = state;
		this.oldName = oldName;
		this.newName = newName;
	}
	
	public void undo()
	{
		area.setKeypadName(state, oldName);
		NetbeansUtil.updatePropertySheet(false);
		area.invalidate();
		area.repaint();
	}
	public void redo()
	{
		area.setKeypadName(state, newName);
		NetbeansUtil.updatePropertySheet(false);
		area.invalidate();
		area.repaint();
	}


}
