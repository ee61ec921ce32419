package com.welrator.cdinnovation.tp.installer.netbeans.windows.table;

import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;

/**
 * Edits the poll column of the links table. The cell value is the row's own check box; a click on
 * a consumer row sets polling on the row's link and marks the project changed. Other rows (see
 * EibRadioButtonRenderer) cannot be changed.
 */
public class EibRadioButtonEditor extends DefaultCellEditor {

    private final JTable table;
    private JCheckBox box;
    private EibCellData data;

    public EibRadioButtonEditor(JCheckBox checkBox, JTable t) {
        super(checkBox);
        table = t;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (!(value instanceof JCheckBox)) {
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }
        if (box != null) {
            // Boxes are cell values kept by the rows. The listener leaves the previous box, so an
            // old row's box cannot act on the current row's data.
            box.removeActionListener(toggle);
        }
        box = (JCheckBox) value;
        // Column 0 of the view row holds the row's EibCellData.
        data = (EibCellData) this.table.getValueAt(row, 0);
        // Only consumer rows can be clicked.
        box.setEnabled(data.isConsumer());
        box.addActionListener(toggle);
        return box;
    }

    @Override
    public Object getCellEditorValue() {
        // The box itself goes back to the model, so the row keeps the same object.
        return box;
    }

    private final ActionListener toggle = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (data != null && data.isConsumer()) {
                data.getLink().setPolling(box.isSelected());
                Project main = OpenProjects.getDefault().getMainProject();
                if (main instanceof TPProject) {
                    ((TPProject) main).setEibProjectChanged(true);
                }
            }
            // Editing stops after every click, so the cell returns to its renderer.
            fireEditingStopped();
        }
    };
}
