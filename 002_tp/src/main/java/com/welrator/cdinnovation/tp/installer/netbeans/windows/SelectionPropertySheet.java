package com.welrator.cdinnovation.tp.installer.netbeans.windows;

import java.awt.Component;
import java.awt.Container;
import java.beans.FeatureDescriptor;

import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;

import org.openide.explorer.propertysheet.PropertySheet;

/**
 * A property sheet whose selected row can be listened to and read; the platform's sheet keeps
 * both to itself.
 */
public class SelectionPropertySheet extends PropertySheet {

    private static final long serialVersionUID = 1L;

    public void addSelectionListener(ListSelectionListener listener) {
        // Listens on the first table found in the sheet.
        findTable(this).getSelectionModel().addListSelectionListener(listener);
    }

    /**
     * The property (or property set) of the selected row, or null.
     */
    public FeatureDescriptor getSelectedFeature() {
        // Inherited getSelection; null when no row is selected.
        return getSelection();
    }

    private static JTable findTable(Container container) {
        for (Component c : container.getComponents()) {
            // Searches depth first: a table inside an earlier child wins over a later sibling.
            JTable table = c instanceof JTable ? (JTable) c : c instanceof Container ? findTable((Container) c) : null;
            if (table != null) {
                return table;
            }
        }
        // null when the container holds no table at all.
        return null;
    }
}
