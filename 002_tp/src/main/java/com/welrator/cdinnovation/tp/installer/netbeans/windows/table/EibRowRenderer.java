package com.welrator.cdinnovation.tp.installer.netbeans.windows.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the name and data type columns of the links table. A row's EibCellData shows its icon
 * and the far end of the link: the consumer for a producer row, the producer otherwise. Any other
 * value is shown as its text.
 */
public class EibRowRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The parent sets the colours, font and border for selection and focus.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Cleared because this renderer is reused, and another row's icon would otherwise remain.
        setIcon(null);
        if (value instanceof EibCellData) {
            EibCellData data = (EibCellData) value;
            setIcon(data.getIcon());
            // String.valueOf shows a missing name as "null".
            setText(data.isProducer() ? String.valueOf(data.getLink().getConsumerDisplayName())
                    : String.valueOf(data.getLink().getProducerDisplayName()));
            setToolTipText(data.getLink().getDisplayName());
        } else {
            setText(value == null ? "" : value.toString());
            // Cleared so the tooltip of an earlier row does not remain.
            setToolTipText(null);
        }
        return this;
    }
}
