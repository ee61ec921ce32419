/*
 * Draws a list that mixes Loads and Macros on one shared opaque label, showing a Load's definition
 * name or a Macro's getDevName text with the icon from LoadsCellRenderer or MacrosCellRenderer,
 * and any other value as its toString text. Font and colours follow the list and its selection
 * state.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view.renderer;

import com.welrator.eib.Load;
import com.welrator.eib.ctrl.Macro;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class TaskCellRenderer implements ListCellRenderer {
	protected JLabel theLabel;

	public TaskCellRenderer() {
		theLabel = new JLabel();
		theLabel.setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		Load load = null;
		if (value instanceof Load) {
			load = (Load)value;
		}
		Macro macro = null;
		if (value instanceof Macro) {
			macro = (Macro)value;
		}
		theLabel.setFont(list.getFont());

		if (isSelected) {
			theLabel.setForeground(list.getSelectionForeground());
			theLabel.setBackground(list.getSelectionBackground());
		} else {
			theLabel.setForeground(list.getForeground());
			theLabel.setBackground(list.getBackground());
		}

		// Load is tested first, so a value that is both a Load and a Macro is shown as a Load.
		if(load != null){
			theLabel.setText(load.getLoadDef().getName());
			theLabel.setIcon(LoadsCellRenderer.DEFAULT_LOADS_LIST_ICON);
		}
		else if(macro != null){
			theLabel.setText(macro.getDevName());
			theLabel.setIcon(MacrosCellRenderer.DEFAULT_MACROS_LIST_ICON);
		}
		else{
			theLabel.setText(value.toString());
		}

		return theLabel;
	}
}
