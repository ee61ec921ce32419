/*
 * Custom property-sheet panel that picks the EIB type for a VarDef as a root type plus an optional
 * sub type. The root box lists "None" and every root type from EibTypeDef.Helper, and the sub type
 * box lists "None" and the chosen root's sub types. Item listeners translate the selected display
 * names into EibTypeDef objects held in currentRoot and currentSub. getPropertyValue returns an
 * EibTypeDef, not a VarDef: the sub type when set, else the root, else null.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib;

import com.welrator.eib.VarDef;
import com.welrator.eibbus.data.EibTypeDef;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.openide.explorer.propertysheet.editors.EnhancedCustomPropertyEditor;

/**
 * VarDef editor.
 */
public class VarDefEditor extends JPanel implements EnhancedCustomPropertyEditor {

    /**
     * Sub type chosen in the second box; null for "None" or when no root is chosen.
     */
    protected EibTypeDef currentSub;
    /**
     * Root type chosen in the first box; null for "None".
     */
    protected EibTypeDef currentRoot;
    private JComboBox types = new JComboBox(new String[]{});
    private JComboBox subType = new JComboBox(new String[]{});
    private JPanel valuePanel = new JPanel(new BorderLayout());

    public VarDefEditor(VarDef definition) {

        this.setLayout(new BorderLayout());
        this.setBorder(new EmptyBorder(12, 12, 0, 11));

        // The definition's EIB type is preselected as in EibTypeEditor: a sub type with its super
        // type as the root.
        EibTypeDef type = definition != null ? definition.getEibTypeDef() : null;
        // A null definition, or one with no EIB type, leaves both choices null, so both boxes show
        // "None".
        if (type != null) {
            if (type.getSuperEibTypeDef() != null) {
                this.currentRoot = type.getSuperEibTypeDef();
                this.currentSub = type;
            } else {
                this.currentRoot = type;
            }
        }

        Iterator iter = EibTypeDef.Helper.getRootTypes().iterator();
        types.addItem("None");
        while (iter.hasNext()) {
            EibTypeDef def = (EibTypeDef) iter.next();
            types.addItem(def.getDisplayName());
            // Roots are found by display name equality; these selections are made before any
            // listener exists, so they change no state.
            if (currentRoot != null) {
                if (currentRoot.getDisplayName().equals(def.getDisplayName())) {
                    types.setSelectedItem(def.getDisplayName());
                }
            }
        }

        updateSubType(currentRoot);
        if (currentSub != null) {
            subType.setSelectedItem(currentSub.getDisplayName());
        }

        types.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // Clearing the root before refilling makes the sub type listener skip the
                    // refill events.
                    if (types.getSelectedItem().equals("None")) {
                        currentRoot = null;
                        currentSub = null;
                        updateSubType(null);
                        return;
                    }

                    Object item = types.getSelectedItem();
                    Iterator iter = EibTypeDef.Helper.getRootTypes().iterator();
                    while (iter.hasNext()) {
                        EibTypeDef def = (EibTypeDef) iter.next();
                        if (def.getDisplayName().equals(item)) {
                            // Setting the root first matters: refilling the emptied sub type box
                            // selects "None", and the sub type listener then resets currentSub to
                            // null, so switching roots drops an earlier sub type.
                            currentRoot = def;
                            updateSubType(def);
                            return;
                        }
                    }
                }
            }
        });

        subType.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    if (currentRoot != null) {
                        if (subType.getSelectedItem().equals("None")) {
                            currentSub = null;
                        } else {
                            List sub = currentRoot.getSubEibTypeDefs();
                            for (int i = 0; i < sub.size(); i++) {
                                EibTypeDef eibTypeDef = (EibTypeDef) sub.get(i);
                                // The first sub type of the current root with the selected display
                                // name is taken.
                                if (eibTypeDef.getDisplayName().equals(subType.getSelectedItem())) {
                                    currentSub = eibTypeDef;
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        });

        JPanel left = new JPanel(new BorderLayout());
        left.add(new JLabel("Type"), BorderLayout.WEST);
        left.add(types, BorderLayout.CENTER);

        valuePanel.add(new JLabel("SubType"), BorderLayout.WEST);
        valuePanel.add(subType, BorderLayout.CENTER);

        JPanel outer = new JPanel(new BorderLayout());
        JPanel grid = new JPanel(new GridLayout(1, 2));
        grid.add(left);
        grid.add(valuePanel);
        outer.add(grid, BorderLayout.NORTH);

        this.add(outer, BorderLayout.NORTH);
    }

    /**
     * Always puts "None" first, so index 0 stands for no sub type; a null def gives only that
     * entry.
     */
    protected void updateSubType(EibTypeDef def) {
        subType.removeAllItems();
        subType.addItem("None");
        if (def != null) {
            List sub = def.getSubEibTypeDefs();
            for (int i = 0; i < sub.size(); i++) {
                EibTypeDef eibTypeDef = (EibTypeDef) sub.get(i);
                subType.addItem(eibTypeDef.getDisplayName());
            }
        }
    }

    /**
     * Declared to throw IllegalStateException but never does here.
     */
    public Object getPropertyValue() throws IllegalStateException {
        if (currentSub != null) {
            return currentSub;
        }
        return currentRoot;
    }

    /**
     * Fixed preferred size of 400 by 50 pixels, whatever the content.
     */
    public Dimension getPreferredSize() {
        return new Dimension(400, 50);
    }
}
