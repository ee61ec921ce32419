/*
 * Shows a converter as a button in a table cell and edits it in a modal dialog. The editor gives
 * out a button labelled with the converter's display string and arms itself. A click ends editing,
 * and the table's read of the value then opens a ConvEditor for the VLink of the selected row's
 * EibCellData. Tab changes and LUT cases change that link's converter at once. Boolean or Linear
 * fields are written only by OK, which also flags the main project as changed.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.windows.table;

import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.G2DUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.layout.VerticalFlowLayout;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.MultiInputPane;
import com.welrator.eib.ConvBoolean;
import com.welrator.eib.ConvLUT;
import com.welrator.eib.ConvLinear;
import com.welrator.eib.ConvMulti;
import com.welrator.eib.EibVirtualConverter;
import com.welrator.eib.VLink;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

import org.netbeans.api.project.ui.OpenProjects;

/**
 * The checkbox given to the superclass is never shown. The visible editor is the button, and the
 * dialog opens only on the path where the button ends editing.
 */
public class EibButtonEditor extends DefaultCellEditor {

    private JButton button;
    /**
     * The object last passed to getTableCellEditorComponent. It is handed back unchanged, so all
     * edits land on that object and the objects it refers to.
     */
    private Object value;
    /**
     * True from the moment the button is handed out until the value is read or editing is stopped.
     * Only while it is true does a value read open the dialog.
     */
    private boolean isPushed;
    private JTable table;

    /**
     * A click on the button calls fireEditingStopped directly, without clearing isPushed. The
     * table reacts by reading getCellEditorValue, and the dialog opens inside that call.
     */
    public EibButtonEditor(JCheckBox checkBox, JTable t) {
        super(checkBox);
        table = t;
        button = new JButton();
        button.setOpaque(true);
        button.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                fireEditingStopped();
            }
        });
    }

    @Override
    protected void fireEditingStopped() {
        super.fireEditingStopped();
    }

    /**
     * The dialog from createDialog is modal, so setVisible(true) blocks until OK or Cancel hides
     * it. The row comes from the table's selection and column 0 must hold an EibCellData. The
     * result is always the stored value itself, never a new converter.
     */
    @Override
    public Object getCellEditorValue() {
        if (isPushed) {
            ConvEditor pane = new ConvEditor((EibCellData) table.getValueAt(table.getSelectedRow(), 0));
            JDialog dialog = pane.createDialog(Frame.getFrames()[0], "Converter Editor");

            // Enter in the dialog acts as OK.
            dialog.getRootPane().setDefaultButton(pane.okButton);

            dialog.pack();
            dialog.setVisible(true);
        }
        // Disarms the editor so a later read in the same session returns the value without
        // reopening the dialog.
        isPushed = false;
        return value;
    }

    /**
     * Clearing the flag before super.stopCellEditing matters: super ends editing and the table
     * then reads the value, which must not open the dialog when editing is stopped from outside
     * the button.
     */
    @Override
    public boolean stopCellEditing() {
        isPushed = false;
        return super.stopCellEditing();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table,
            Object value,
            boolean isSelected,
            int row,
            int column) {
        if (isSelected) {
            button.setForeground(table.getSelectionForeground());
            button.setBackground(table.getSelectionBackground());
        } else {
            button.setForeground(table.getForeground());
            button.setBackground(UIManager.getColor("Button.background"));
        }

        String label = "";
        // Any other value, null included, gives a blank button label.
        if (value instanceof EibVirtualConverter) {
            label = ((EibVirtualConverter) value).getDisplayString();
        }

        this.value = value;
        button.setText(label);
        // Arms the editor so that the value read after the button click opens the dialog.
        isPushed = true;
        return button;
    }

    /**
     * JOptionPane used only as a content pane for createDialog, with four tabs whose index equals
     * the ConvMulti conv type: 0 None, 1 Boolean, 2 Linear, 3 LUT. The constructor, the tab
     * listener and updatePanel all rely on that index mapping.
     */
    private class ConvEditor extends JOptionPane {

        private JButton okButton;
        private JTabbedPane pane;
        private JPanel panelNone;
        private JPanel panelBoolean;
        private JPanel panelLinear;
        private JPanel panelLut;
        /**
         * Every button and tab reads the converter through this link at the moment of use rather
         * than caching it.
         */
        private final VLink link;
        private JTextField booleanFirst;
        private JTextField booleanSecond;
        private JCheckBox booleanInvert;
        private JTextField linearFirst;
        private JTextField linearSecond;
        private JTextField linearThird;
        private JTextField linearForth;
        private JRadioButton linearNone;
        private JRadioButton linearCheckRange;
        private JRadioButton linearLimitRange;
        private JTable lutTable;
        private DefaultTableModel lutTableModel;

        /**
         * Must run before the tabs are added in the constructor, since the tabs take these panels.
         * FONT is ready by then, because field initializers run before the constructor body.
         */
        private void init() {
            initNonePanel();
            initBooleanPanel();
            initLinearPanel();
            initLutPanel();
        }

        protected final Font FONT = new Font("Monospaced", Font.BOLD, 14);

        private void initNonePanel() {
            panelNone = new JPanel();
        }

        /**
         * One threshold is typed in the first field, and the second, read-only field mirrors it
         * for the False row. The invert checkbox is stored with the threshold on OK.
         */
        private void initBooleanPanel() {
            panelBoolean = new JPanel(new BorderLayout());

            booleanInvert = new JCheckBox("Inverted");
            booleanInvert.setFont(FONT);

            booleanFirst = new JTextField(10);
            booleanFirst.addKeyListener(new KeyListener() {

                public void keyTyped(KeyEvent e) {
                }

                public void keyPressed(KeyEvent e) {
                }

                // The mirror copies after each key release. Text set from code fires no key event,
                // which is why updatePanel writes both fields itself.
                public void keyReleased(KeyEvent e) {
                    booleanSecond.setText(booleanFirst.getText());
                }
            });
            booleanSecond = new JTextField(10);
            booleanSecond.setEditable(false);

            JPanel first = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JPanel second = new JPanel(new FlowLayout(FlowLayout.LEFT));

            JLabel l1 = new JLabel("+ Infinity to ");
            l1.setFont(FONT);
            first.add(l1);
            first.add(booleanFirst);
            JLabel l2 = new JLabel("--> True");
            l2.setFont(FONT);
            first.add(l2);

            JLabel l3 = new JLabel("- Infinity to ");
            l3.setFont(FONT);
            second.add(l3);
            second.add(booleanSecond);
            JLabel l4 = new JLabel("--> False");
            l4.setFont(FONT);
            second.add(l4);

            JPanel third = new JPanel(new BorderLayout());
            JPanel forth = new JPanel(new BorderLayout());
            forth.add(booleanInvert, BorderLayout.NORTH);
            third.add(second, BorderLayout.NORTH);
            third.add(forth, BorderLayout.CENTER);

            panelBoolean.add(first, BorderLayout.NORTH);
            panelBoolean.add(third, BorderLayout.CENTER);
        }

        /**
         * Four range fields and three exclusive radio buttons that map to mode 0 (linearNone), 1
         * (linearCheckRange) and 2 (linearLimitRange). The same mapping is used in updatePanel, in
         * the test and on OK.
         */
        private void initLinearPanel() {
            panelLinear = new JPanel(new BorderLayout());

            linearFirst = new JTextField(10);
            linearSecond = new JTextField(10);
            linearThird = new JTextField(10);
            linearForth = new JTextField(10);

            linearNone = new JRadioButton("Linear transform");

            linearCheckRange = new JRadioButton("Ignore");
            linearLimitRange = new JRadioButton("Round to range limits");

            ButtonGroup g = new ButtonGroup();
            g.add(linearNone);
            g.add(linearCheckRange);
            g.add(linearLimitRange);

            JPanel first = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JPanel second = new JPanel(new FlowLayout(FlowLayout.LEFT));

            JLabel l1 = new JLabel(" Input Min ");
            l1.setFont(FONT);
            first.add(l1);
            first.add(linearFirst);
            JLabel l2 = new JLabel(" Input Max");
            l2.setFont(FONT);
            first.add(l2);
            first.add(linearSecond);

            JLabel l3 = new JLabel("Output Min ");
            l3.setFont(FONT);
            second.add(l3);
            second.add(linearThird);
            JLabel l4 = new JLabel("Output Max");
            l4.setFont(FONT);
            second.add(l4);
            second.add(linearForth);

            JPanel third = new JPanel(new BorderLayout());
            JPanel forth = new JPanel(new FlowLayout(FlowLayout.LEFT));

            TitledBorder title = BorderFactory.createTitledBorder("Action in case input value is out of range:");
            forth.setBorder(title);

            forth.add(linearNone);
            forth.add(linearCheckRange);
            forth.add(linearLimitRange);

            third.add(second, BorderLayout.NORTH);
            third.add(forth, BorderLayout.CENTER);

            panelLinear.add(first, BorderLayout.NORTH);
            panelLinear.add(third, BorderLayout.CENTER);
        }

        private void initLutPanel() {
            panelLut = new JPanel();
            lutTable = new JTable();
            // Cells cannot be edited in place, so cases change only through Add and Delete, which
            // act on the ConvLUT at once and then reload the table.
            lutTableModel = new DefaultTableModel() {

                @Override
                public boolean isCellEditable(int row, int col) {
                    return false;
                }
            };
            lutTableModel.addColumn("From");
            lutTableModel.addColumn("To");
            lutTableModel.addColumn("Value");

            JButton lutAdd = new JButton("Add");
            lutAdd.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Only acts when the ConvMulti currently wraps a ConvLUT; otherwise the click
                    // does nothing.
                    EibVirtualConverter converter = ((ConvMulti) (link.getConverter())).getConverter();
                    if (converter instanceof ConvLUT) {

                        String[] results = MultiInputPane.showMultiInputDialog(null, new String[]{"Straight Point", "Value"}, "Enter New Lut Case");
                        // A null result from the input dialog ends the action without change.
                        if (results == null) {
                            return;
                        }

                        // The point must be non-empty, but the value may still be blank here,
                        // since a blank value is turned into null below.
                        if (results[0] == null || results[1] == null || results[0].length() == 0) {
                            NetbeansUtil.showInformationDialog("Fields may not be Empty !\nEntry Ignored !");
                            return;
                        }

                        // The parse only validates here; the number is parsed again when the case
                        // is added.
                        try {
                            Double.parseDouble(results[0]);
                        } catch (Exception ex) {
                            NetbeansUtil.showInformationDialog("Invalid Straight Point Value !\nEntry Ignored !");
                            return;
                        }

                        String value = results[1];

                        // "null" in any case, or a blank value, stores a null value. Otherwise the
                        // text must parse as a double. For example, " 3.5" passes and is stored as
                        // typed, while "abc" is rejected.
                        if ("null".equalsIgnoreCase(results[1]) || results[1].trim().length() == 0) {
                            value = null;
                        } else {
                            try {
                                Double.parseDouble(results[1]);
                            } catch (Exception ex) {
                                NetbeansUtil.showInformationDialog("Invalid Value (must be valid number or 'null')!\nEntry Ignored !");
                                return;
                            }
                        }

                        ((ConvLUT) converter).addCase(Double.parseDouble(results[0]), value);
                        refreshLutTable();
                    }
                }
            });
            JButton lutDelete = new JButton("Delete");
            lutDelete.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // -1 means no row is selected, and then nothing is deleted.
                    if (lutTable.getSelectedRow() != -1) {
                        // Each column of a row holds the same LUTCase object (see
                        // refreshLutTable), so column 0 is enough to find the case to delete.
                        ConvLUT.LUTCase lutCase = (ConvLUT.LUTCase) lutTableModel.getValueAt(lutTable.getSelectedRow(), 0);
                        EibVirtualConverter converter = ((ConvMulti) (link.getConverter())).getConverter();
                        if (converter instanceof ConvLUT) {
                            ((ConvLUT) converter).delCase(lutCase);
                            refreshLutTable();
                        }
                    }
                }
            });

            JPanel lutTablePanel = G2DUtil.getTablePanel(lutTable, lutTableModel, new LutTableRenderer());
            lutTable.setPreferredScrollableViewportSize(new Dimension(400, 150));

            panelLut.add(lutTablePanel, BorderLayout.CENTER);
            JPanel right = new JPanel(new VerticalFlowLayout());
            right.add(lutAdd);
            right.add(lutDelete);
            panelLut.add(right, BorderLayout.EAST);
        }

        /**
         * Loads the fields of the tab at the given index from the wrapped converter. A null
         * converter clears the fields. When the wrapped converter is of another type, the fields
         * keep whatever text they had. Index 0 has nothing to load.
         */
        private void updatePanel(int selected) {
            EibVirtualConverter converter = link.getConverter();
            switch (selected) {
                case 0:
                    return;
                case 1:
                    if (converter == null) {
                        booleanFirst.setText("");
                        booleanSecond.setText("");

                        booleanInvert.setSelected(false);
                    } else if (((ConvMulti) converter).getConverter() instanceof ConvBoolean) {
                        ConvBoolean bool = (ConvBoolean) ((ConvMulti) converter).getConverter();

                        // Both fields are set because the mirror listener does not fire on
                        // setText.
                        booleanFirst.setText("" + bool.getValue());
                        booleanSecond.setText("" + bool.getValue());

                        booleanInvert.setSelected(bool.getInvert());
                    }
                    return;
                case 2:
                    if (converter == null) {
                        linearFirst.setText("");
                        linearSecond.setText("");
                        linearThird.setText("");
                        linearForth.setText("");

                        linearNone.setSelected(false);
                        linearCheckRange.setSelected(false);
                        linearLimitRange.setSelected(false);

                    } else {
                        ConvLinear linear;
                        if ((ConvLinear) ((ConvMulti) converter).getConverter() instanceof ConvLinear) {
                            linear = (ConvLinear) ((ConvMulti) converter).getConverter();
                            linearFirst.setText("" + linear.getSrcMin());
                            linearSecond.setText("" + linear.getSrcMax());
                            linearThird.setText("" + linear.getDstMin());
                            linearForth.setText("" + linear.getDstMax());

                            // Exactly one button matches a mode of 0, 1 or 2; any other mode
                            // selects none of the three.
                            linearNone.setSelected(linear.getMode() == 0);
                            linearCheckRange.setSelected(linear.getMode() == 1);
                            linearLimitRange.setSelected(linear.getMode() == 2);
                        }
                    }
                    return;
                case 3:
                    refreshLutTable();
                    break;
            }
        }

        /**
         * Empties the model row by row, then adds one row per case. Each row holds the same
         * LUTCase in all three columns. With a null converter, or a wrapped converter that is not
         * a ConvLUT, the table stays empty.
         */
        private void refreshLutTable() {
            EibVirtualConverter converter = link.getConverter();

            while (lutTable.getRowCount() != 0) {
                lutTableModel.removeRow(0);
            }

            if (converter == null) {
                return;
            }

            if (((ConvMulti) converter).getConverter() instanceof ConvLUT) {
                ConvLUT linear = (ConvLUT) ((ConvMulti) converter).getConverter();
                ConvLUT.LUTCase[] cases = linear.getCases();
                for (int i = 0; i < cases.length; i++) {
                    ConvLUT.LUTCase cas = cases[i];
                    lutTableModel.addRow(new Object[]{cas, cas, cas});
                }
            }
            lutTable.invalidate();
            lutTable.repaint();
        }
        // Default selection/ test values
        protected int initialConvType;
        /**
         * Test controls: the chosen type decides how the typed text is parsed before it is run
         * through a converter.
         */
        protected JComboBox testTypes;
        protected JTextField testValue;
        protected JButton testButton;
        protected JLabel testResult;

        /**
         * Build order matters: the converter is ensured, the panels are built, then the tabs, the
         * tab listener and the buttons. Only at the end is the saved tab selected, so the listener
         * and updatePanel see finished fields.
         */
        public ConvEditor(EibCellData data) {

            link = data.getLink();
            // A link without a converter gets an empty ConvMulti, so the casts to ConvMulti
            // further on find one there.
            if (link.getConverter() == null) {
                link.setConverter(new ConvMulti());
            }

            // Drops the message and buttons the JOptionPane constructor installed, so only the
            // components added below are shown.
            removeAll();
            init();

            testTypes = new JComboBox(new String[]{"Boolean", "Integer", "Double"});
            testTypes.setEditable(false);
            testValue = new JTextField(10);
            testButton = new JButton("Test");
            testResult = new JLabel("Result: ");

            pane = new JTabbedPane();
            pane.addTab("None", panelNone);
            pane.addTab("Boolean", panelBoolean);
            pane.addTab("Linear", panelLinear);
            pane.addTab("LUT", panelLut);


            // If the converter is not a ConvMulti, initialConvType keeps its default of 0.
            EibVirtualConverter converter = link.getConverter();
            if (converter instanceof ConvMulti) {
                // Initial selection
                initialConvType = ((ConvMulti) converter).getConvType();
            }

            // A tab switch sets the link's conv type at once, before OK, and reloads that tab's
            // fields. Cancel later undoes only this type change.
            pane.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    JTabbedPane pane = ((JTabbedPane) e.getSource());
                    int sel = pane.getSelectedIndex();

                    // Assign Conv
                    EibVirtualConverter converter = link.getConverter();
                    if (converter instanceof ConvMulti) {
                        ((ConvMulti) converter).setConvType(sel);
                    }

                    updatePanel(sel);
                }
            });

            setLayout(new BorderLayout());
            add(pane, BorderLayout.CENTER);

            JPanel testPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            testPanel.add(new JLabel("Type: "));
            testPanel.add(testTypes);
            testPanel.add(new JLabel("Value: "));
            testPanel.add(testValue);
            testPanel.add(testButton);
            testPanel.add(testResult);

            add(testPanel, BorderLayout.NORTH);
            // Boolean and Linear are tested on a new converter built from the current fields, so
            // testing leaves the link unchanged; LUT is tested on the link's own ConvMulti. For
            // example, type Integer with text "12" gives 12, while type Boolean with "yes" gives
            // "Invalid Value".
            testButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {

                    int sel = pane.getSelectedIndex();

                    // Prepare testing value
                    Object value = null;
                    try {
                        // Only "true" or "false", in any case, are accepted; other text leaves
                        // value null.
                        if (testTypes.getItemAt(testTypes.getSelectedIndex()).equals("Boolean")) {
                            if ((testValue.getText() != null) && (testValue.getText().equalsIgnoreCase("true"))) {
                                value = Boolean.TRUE;
                            } else if ((testValue.getText() != null) && (testValue.getText().equalsIgnoreCase("false"))) {
                                value = Boolean.FALSE;
                            }
                        } else if (testTypes.getItemAt(testTypes.getSelectedIndex()).equals("Integer")) {
                            value = Integer.valueOf(testValue.getText());
                        } else if (testTypes.getItemAt(testTypes.getSelectedIndex()).equals("Double")) {
                            value = Double.valueOf(testValue.getText());
                        }
                    } catch (Exception ex) {
                    }
                    if (value == null) {
                        testResult.setText("Result: Invalid Value");
                    } else {
                        if (sel == 0) {
                            testResult.setText("Result: Invalid Converter");
                        } else {
                            Object o = null;
                            if (sel == 1) {
                                ConvBoolean bool = new ConvBoolean();
                                bool.setInvert(booleanInvert.isSelected());
                                bool.setValue(Double.parseDouble(booleanFirst.getText()));

                                o = bool;

                            } else if (sel == 2) {
                                ConvLinear linear = new ConvLinear();
                                // Mode is 1 for check-range, 0 for none, and 2 otherwise,
                                // including when no button is selected.
                                linear.setMode((linearCheckRange.isSelected() ? 1 : (linearNone.isSelected()) ? 0 : 2));
                                linear.setSrcMin(Double.parseDouble(linearFirst.getText()));
                                linear.setSrcMax(Double.parseDouble(linearSecond.getText()));
                                linear.setDstMin(Double.parseDouble(linearThird.getText()));
                                linear.setDstMax(Double.parseDouble(linearForth.getText()));

                                o = linear;
                            } else if (sel == 3) {
                                // Uses the ConvMulti itself, whose conv type is 3 after the tab
                                // change, so the link's LUT cases take part.
                                o = link.getConverter();
                            }
                            // The converter's isDataValid check decides; only valid data is passed
                            // to convertData and its result shown.
                            if (o == null || !((EibVirtualConverter) o).isDataValid(value)) {
                                testResult.setText("Result: Invalid Data");
                            } else {
                                testResult.setText("Result: " + ((EibVirtualConverter) o).convertData(value));
                            }
                        }
                    }
                }
            });

            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
            okButton = new JButton("OK");
            JButton cancelButton = new JButton("Cancel");
            buttonPanel.add(okButton);
            buttonPanel.add(cancelButton);
            add(buttonPanel, BorderLayout.SOUTH);

            // OK writes Boolean or Linear fields only into an existing wrapped converter of the
            // matching type. For tabs 0 and 3 nothing is written here, since the type and LUT
            // cases were applied already. The four Linear numbers are parsed before any setter
            // runs. Any exception shows a message and skips the project flag. The dialog is hidden
            // in every case, which lets getCellEditorValue return.
            okButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    int sel = pane.getSelectedIndex();
                    EibVirtualConverter converter = link.getConverter();

                    try {
                        if (sel == 1) {
                            ConvBoolean bool;
                            if ((ConvBoolean) ((ConvMulti) converter).getConverter() instanceof ConvBoolean) {
                                bool = (ConvBoolean) ((ConvMulti) converter).getConverter();

                                bool.setInvert(booleanInvert.isSelected());
                                bool.setValue(Double.parseDouble(booleanFirst.getText()));
                            }
                        } else if (sel == 2) {
                            if (((ConvMulti) converter).getConverter() instanceof ConvLinear) {
                                ConvLinear linear = (ConvLinear) ((ConvMulti) converter).getConverter();
                                double srcMin = Double.parseDouble(linearFirst.getText());
                                double srcMax = Double.parseDouble(linearSecond.getText());
                                double dstMin = Double.parseDouble(linearThird.getText());
                                double dstMax = Double.parseDouble(linearForth.getText());

                                linear.setMode((linearCheckRange.isSelected() ? 1 : (linearNone.isSelected()) ? 0 : 2));
                                linear.setSrcMin(srcMin);
                                linear.setSrcMax(srcMax);
                                linear.setDstMin(dstMin);
                                linear.setDstMax(dstMax);
                            }
                        }
                        ((TPProject) OpenProjects.getDefault().getMainProject()).setEibProjectChanged(true);
                    } catch (Exception ex) {
                        NetbeansUtil.showInformationDialog("Error Validating Fiels !\nEntry Ignored !");
                    }

                    // Close the enclosing dialog
                    getTopLevelAncestor().setVisible(false);
                }
            });

            // Restores only the conv type recorded at construction, then hides the dialog. LUT
            // cases added or deleted stay as they are.
            cancelButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {

                    EibVirtualConverter converter = link.getConverter();
                    if (converter instanceof ConvMulti) {
                        ((ConvMulti) converter).setConvType(initialConvType);
                    }

                    // Close the enclosing dialog
                    getTopLevelAncestor().setVisible(false);
                }
            });


            // Opens on the tab of the stored conv type. The explicit updatePanel covers index 0
            // already being selected, where setSelectedIndex fires no change event.
            if (link.getConverter() != null) {
                converter = link.getConverter();
                if (converter instanceof ConvMulti) {
                    int type = ((ConvMulti) converter).getConvType();
                    pane.setSelectedIndex(type);
                    updatePanel(type);
                }
            }
        }
    }
}
