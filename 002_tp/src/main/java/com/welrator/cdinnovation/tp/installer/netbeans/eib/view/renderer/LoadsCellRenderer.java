/*
 * Draws each entry of a Swing list on one shared opaque label: a Load shows the name of its load
 * definition with the loads-list icon, and any other value shows its toString text. Font and
 * colours are copied from the list on every call, using its selection colours when the row is
 * selected.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view.renderer;

import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.eib.Load;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class LoadsCellRenderer implements ListCellRenderer {
	/**
	 * Built once when the class initializes and also used by TaskCellRenderer for Load entries.
	 */
	public static ImageIcon DEFAULT_LOADS_LIST_ICON = new  ImageIcon(NetbeansUtil.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/loadsList.gif", ""));
	protected JLabel theLabel;

	public LoadsCellRenderer() {
		theLabel = new JLabel();
		theLabel.setOpaque(true);
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		Load load = null;
		if (value instanceof Load) {
			load = (Load)value;
		}
		theLabel.setFont(list.getFont());

		if (isSelected) {
			theLabel.setForeground(list.getSelectionForeground());
			theLabel.setBackground(list.getSelectionBackground());
		} else {
			theLabel.setForeground(list.getForeground());
			theLabel.setBackground(list.getBackground());
		}

		if(load != null){
			theLabel.setText(load.getLoadDef().getName());
			theLabel.setIcon(DEFAULT_LOADS_LIST_ICON);
		}
		else{
			theLabel.setText(value.toString());
		}

		return theLabel;
	}
}
