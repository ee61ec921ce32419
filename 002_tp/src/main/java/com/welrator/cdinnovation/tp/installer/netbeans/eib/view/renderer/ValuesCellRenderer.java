/*
 * Renders the three columns of a JTable, each on its own reused opaque label so styling set for
 * one column never touches another: column 0 shows a Load's definition name with an application
 * icon, column 1 a BasicValue's getAsString in dark green, column 2 a Delay's getAsString in red.
 * Values of another type show their toString text, and any other column index yields a fresh
 * "Invalid Object" label.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view.renderer;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.obj.BasicValue;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.obj.Delay;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.eib.Load;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ValuesCellRenderer implements TableCellRenderer {

	/**
	 * Private, unlike the list renderers' icons, and loaded once when the class initializes.
	 */
	private static ImageIcon DEFAULT_LIST_ICON = new ImageIcon(NetbeansUtil.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/application.gif", ""));
	protected JLabel theLabel;
	protected JLabel theLabel2;
	protected JLabel theLabel3;
	
	public ValuesCellRenderer() {
		theLabel = new JLabel();
		theLabel.setOpaque(true);
		theLabel2 = new JLabel();
		theLabel2.setOpaque(true);
		theLabel3 = new JLabel();
		theLabel3.setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		if(column == 0){
			Load load = null;
			if (value instanceof Load) {
				load = (Load)value;
			}
			theLabel.setFont(table.getFont());
			
			if (isSelected) {
				theLabel.setForeground(table.getSelectionForeground());
				theLabel.setBackground(table.getSelectionBackground());
			} else {
				theLabel.setForeground(table.getForeground());
				theLabel.setBackground(table.getBackground());
			}

			if(load != null){
				theLabel.setText(load.getLoadDef().getName());
				theLabel.setIcon(DEFAULT_LIST_ICON);
			}
			else{
				theLabel.setText(value.toString());
			}

			return theLabel;
		}

		if(column == 1){
			BasicValue basicValue = null;
			if (value instanceof BasicValue) {
				basicValue = (BasicValue)value;
			}
			theLabel2.setFont(table.getFont());

			if (isSelected) {
				// RGB 0, 100, 0 is dark green; the text colour stays the same whether or not the
				// row is selected, and only the background follows the table's selection.
				theLabel2.setForeground(new Color(0x00,0x64,0x00));
				theLabel2.setBackground(table.getSelectionBackground());
			} else {
				theLabel2.setForeground(new Color(0x00,0x64,0x00));
				theLabel2.setBackground(table.getBackground());
			}

			if(basicValue != null){
				theLabel2.setText(basicValue.getAsString());
			}
			else{
				theLabel2.setText(value.toString());
			}

			return theLabel2;
		}

		if(column == 2){
			Delay delay = null;
			if (value instanceof Delay) {
				delay = (Delay)value;
			}
			theLabel3.setFont(table.getFont());

			if (isSelected) {
				// As in column 1, only the background changes with selection; the text is always
				// red.
				theLabel3.setForeground(Color.red);
				theLabel3.setBackground(table.getSelectionBackground());
			} else {
				theLabel3.setForeground(Color.red);
				theLabel3.setBackground(table.getBackground());
			}

			if(delay != null){
				theLabel3.setText(delay.getAsString());
			}
			else{
				theLabel3.setText(value.toString());
			}

			return theLabel3;
		}
		// Any column index other than 0, 1 or 2 gets a new unstyled label on each call.
		return new JLabel("Invalid Object");		
	}
}
