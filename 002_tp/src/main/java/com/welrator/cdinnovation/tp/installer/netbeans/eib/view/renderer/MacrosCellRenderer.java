/*
 * Draws each entry of a Swing list on one shared opaque label: a Macro shows its getDevName text
 * with the macros-list icon, and any other value shows its toString text. Font and colours come
 * from the list on each call, with selection colours for selected rows.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view.renderer;

import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.eib.ctrl.Macro;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class MacrosCellRenderer implements ListCellRenderer {
	/**
	 * Built once when the class initializes and also used by TaskCellRenderer for Macro entries.
	 */
	public static ImageIcon DEFAULT_MACROS_LIST_ICON = new  ImageIcon(NetbeansUtil.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/macrosList.gif", ""));
	protected JLabel theLabel;

	public MacrosCellRenderer() {
		theLabel = new JLabel();
		theLabel.setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		Macro macros = null;
		if (value instanceof Macro) {
			macros = (Macro)value;
		}
		theLabel.setFont(list.getFont());

		if (isSelected) {
			theLabel.setForeground(list.getSelectionForeground());
			theLabel.setBackground(list.getSelectionBackground());
		} else {
			theLabel.setForeground(list.getForeground());
			theLabel.setBackground(list.getBackground());
		}

		if(macros != null){
			theLabel.setText(macros.getDevName());
			theLabel.setIcon(DEFAULT_MACROS_LIST_ICON);
		}
		else{
			theLabel.setText(value.toString());
		}

		return theLabel;
	}
}
