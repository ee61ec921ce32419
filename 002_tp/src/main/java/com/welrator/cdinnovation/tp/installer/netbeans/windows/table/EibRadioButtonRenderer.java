/*
 * Draws cells whose value is itself a JCheckBox, coloring it by selection state and tying its
 * state to the row's EibCellData in column 0.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.windows.table;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class EibRadioButtonRenderer implements TableCellRenderer {

    /**
     * A null value yields null. A value that is not a JCheckBox is returned unchanged, but column
     * 0 must still hold an EibCellData.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (value == null) {
            return null;
        }
        EibCellData data = (EibCellData) table.getValueAt(row, 0);
        if (value instanceof JCheckBox) {
            if (isSelected) {
                ((JCheckBox) value).setOpaque(true);
                ((Component) value).setForeground(table.getSelectionForeground());
                ((Component) value).setBackground(table.getSelectionBackground());
            } else {
                ((JCheckBox) value).setOpaque(true);
                ((Component) value).setForeground(table.getForeground());
                ((Component) value).setBackground(table.getBackground());
            }
            // Only consumers get an enabled box showing the link's polling flag. Producers and
            // rows of any other type get a disabled, unchecked box.
            if (data.isConsumer()) {
                ((JCheckBox) value).setEnabled(true);
                ((JCheckBox) value).setSelected(data.getLink().getPolling());
            } else {
                ((JCheckBox) value).setEnabled(false);
                ((JCheckBox) value).setSelected(false);
            }
        }
        return (Component) value;
    }
}
