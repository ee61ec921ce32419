package com.welrator.cdinnovation.tp.installer.netbeans.windows.table;

import com.welrator.eib.ConvLUT;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the rows of the LUT converter table, where each cell holds the row's LUTCase: column 0
 * shows where the case starts, 1 where it ends (blank for the last case, open to the top), 2 its
 * value ("null": no output).
 */
public class LutTableRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Object text = value;
        if (value instanceof ConvLUT.LUTCase) {
            ConvLUT.LUTCase lutCase = (ConvLUT.LUTCase) value;
            // Model column, so moved columns still show the right field.
            switch (table.convertColumnIndexToModel(column)) {
                case 0:
                    text = lutCase.getFrom();
                    break;
                case 1:
                    // An infinite upper end marks the last case, which is open to the top.
                    text = Double.isInfinite(lutCase.getTo()) ? "" : lutCase.getTo();
                    break;
                default:
                    // String.valueOf shows a missing value as "null", meaning no output.
                    text = String.valueOf(lutCase.getValue());
            }
        }
        // Values that are not a LUTCase are passed on unchanged.
        return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
    }
}
