package com.welrator.cdinnovation.tp.installer.netbeans.windows.table;

import com.welrator.eib.EibVirtualConverter;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Shows the converter of a link as a button labelled with its display string, the look of
 * EibButtonEditor while not editing. A cell without a converter shows an empty button.
 */
public class EibButtonRenderer extends JButton implements TableCellRenderer {

    public EibButtonRenderer() {
        // Opaque, so the selection and button colours fill the cell.
        setOpaque(true);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (isSelected) {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        } else {
            setForeground(table.getForeground());
            // The button background instead of the table's, so unselected cells look like buttons.
            setBackground(UIManager.getColor("Button.background"));
        }
        // This one instance renders every cell, so text and colours are set on each call.
        setText(value instanceof EibVirtualConverter ? ((EibVirtualConverter) value).getDisplayString() : "");
        return this;
    }
}
