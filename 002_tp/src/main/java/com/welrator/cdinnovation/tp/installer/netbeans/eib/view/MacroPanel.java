/*
 * AWT panel for choosing which loads a macro command switches, and with what value and delay.
 * startEditMacro fills the Macros list from a DeviceProject and picks the macro to edit.
 * updateLoads then splits the project's load definitions into the "Active Loads" table, holding
 * loads enabled in the edited macro, and the "Inactive Loads" table, holding everything else. The
 * Add and Remove buttons move a load between the two by calling the edited macro and rebuilding
 * both tables, while the arrow buttons change the selected active load's value or delay in place.
 * Every action reads editedMacro and deviceProject, and Close stops every macro and returns to the
 * main frame.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import com.welrator.cdinnovation.tp.buttons.MacroButton;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.imagebutton.ImageButton;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.imagebutton.ImagePane;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table.Table;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.util.ColumnSortableVector;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.DeviceProject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.LoadDefRow;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.MacroFrame;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.MacroLoadRow;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.MacroRow;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.MainFrame;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.Utils;
import com.welrator.eib.Load;
import com.welrator.eib.LoadDefIface;
import com.welrator.eib.ctrl.MacroCommand;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class MacroPanel extends java.awt.Panel {

    private static final long serialVersionUID = -470034861880721275L;
    private static final Logger log = Logger.getLogger(MacroPanel.class);

    /**
     * Left-hand list of the project's macro commands, one MacroRow for each.
     */
    protected Table macros;
    /**
     * Right-hand list of the load definitions that are not enabled in the edited macro.
     */
    protected Table loads;
    /**
     * Middle table of the edited macro's enabled loads, with their value and delay.
     */
    protected Table values;

    protected Vector macrosList = new ColumnSortableVector();
    protected Vector loadsList = new ColumnSortableVector();
    /**
     * Typed as ColumnSortableVector because updateLoads sorts it after refilling the active-loads
     * table.
     */
    protected ColumnSortableVector valuesList = new ColumnSortableVector();

    // Large buttons
    protected Button addLoad = new Button("<- Add");
    protected Button removeLoad = new Button("Remove ->");
    protected ImageButton loadDelayUp = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/GreenUp.png", getClass()));
    protected ImageButton loadDelayDown = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/GreenDown.png", getClass()));
    protected ImagePane loadDelayImg = new ImagePane(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/StopwatchGreen.png", getClass()));
    protected ImageButton loadValueUp = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/BlueUp.png", getClass()));
    protected ImageButton loadValueDown = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/BlueDown.png", getClass()));
    protected ImagePane loadValueImg = new ImagePane(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/RampBlue.png", getClass()));
    protected Button close = new Button("Close");

    /**
     * Macro whose loads are shown; startEditMacro sets it on a peer id match, and selecting a row
     * in the macros list also sets it.
     */
    protected MacroCommand editedMacro = null;
    protected DeviceProject deviceProject;

    /**
     * Loads the project's macros into the list and chooses the one that matches current by peer
     * id. Each macro is put into edit mode with startEditMacro(false); a RemoteException there is
     * logged and the macro is still listed. editedMacro is not cleared first, so when current is
     * null or nothing matches, the macro edited before stays in place. The load tables are filled
     * later on the event thread by updateLoads, and a null project just empties all three tables
     * and drops the project.
     */
    public void startEditMacro(DeviceProject project, MacroButton current, int backToPage) {

        if (project != null) {

            loads.removeAllRows();
            macros.removeAllRows();
            values.removeAllRows();

            this.deviceProject = project;


            MacroCommand[] macroButs = project.getMacroCommands();

            for (int i = 0; i < macroButs.length; i++) {
                try {
                    macroButs[i].startEditMacro(false);
                } catch (RemoteException ex) {
                    log.error("Rmi Error: " + ex.getMessage(), ex);
                }
                macros.addRow(new MacroRow(macroButs[i]));

                try {
                    // Compares the macro's virtual peer id with the button's peer id; if several
                    // macros match, the last one wins.
                    if ((current != null) && (macroButs[i].getVirtualPeerId().equals(current.getPeerID()))) {
                        if (log.isDebugEnabled()) {
                            log.debug("peer id match!");
                        }
                        editedMacro = macroButs[i];
                    }
                } catch (RemoteException ex) {
                    log.error("Rmi Error: " + ex.getMessage(), ex);
                }

            }

            if (editedMacro != null) {


                // updateLoads runs after the current event has finished, so the macros table is
                // filled before the load tables are rebuilt.
                SwingUtilities.invokeLater(

                        new Runnable() {
                            public void run() {
                                updateLoads();
                            }
                        }

                );

            }

        } else {
            loads.removeAllRows();
            macros.removeAllRows();
            values.removeAllRows();
            // With deviceProject null, updateLoads and the Add and Remove actions have nothing to
            // work on until a project is set again.
            this.deviceProject = null;
        }
    }


    public MacroCommand getEditedMacro() {
        return editedMacro;
    }


    public MacroPanel() {
        init();
    }

    /**
     * Wires the six load buttons. Each one acts on the row selected in the values or loads table
     * and does nothing when no row is selected, which is index -1.
     */
    private void initActions() {

        loadValueUp.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        synchronized (this) {
                            int selected = values.getSelectedIndex();
                            if (selected != -1) {
                                Load load = ((MacroLoadRow) values.getSelectedObject()).getLoad();
                                Number v = load.getValue();
                                // The next value is worked out by LoadDefIface.Helper from the
                                // load's definition, and only the changed row is repainted.
                                v = LoadDefIface.Helper.valueUp(v, load.getLoadDef());
                                load.setValue(v);
                                values.repaintRow(selected);
                            }
                        }
                    }
                }
        );

        loadValueDown.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        synchronized (this) {
                            int selected = values.getSelectedIndex();
                            if (selected != -1) {
                                Load load = ((MacroLoadRow) values.getSelectedObject()).getLoad();
                                Number v = load.getValue();
                                // Works like value up, stepping down through LoadDefIface.Helper.
                                v = LoadDefIface.Helper.valueDown(v, load.getLoadDef());
                                load.setValue(v);
                                values.repaintRow(selected);
                            }
                        }
                    }
                }
        );

        loadDelayUp.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        synchronized (this) {
                            int selected = values.getSelectedIndex();
                            if (selected != -1) {
                                Load load = ((MacroLoadRow) values.getSelectedObject()).getLoad();
                                // Delay rises in half-second steps and is clamped to 0..60; for
                                // example, 59.8 becomes 60.3 and is cut to 60.
                                double newdelay = load.getDelay() + 0.5D;
                                if (newdelay < 0D) newdelay = 0D;
                                if (newdelay > 60D) newdelay = 60D;
                                load.setDelay(newdelay);
                                values.repaintRow(selected);
                            }
                        }
                    }
                }
        );

        loadDelayDown.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        synchronized (this) {
                            int selected = values.getSelectedIndex();
                            if (selected != -1) {
                                Load load = ((MacroLoadRow) values.getSelectedObject()).getLoad();
                                // Delay falls in half-second steps with a floor of 0; for example,
                                // 0.3 becomes -0.2 and is set to 0. This path has no upper clamp.
                                double newdelay = load.getDelay() - 0.5D;
                                if (newdelay < 0D) newdelay = 0D;
                                load.setDelay(newdelay);
                                values.repaintRow(selected);
                            }
                        }
                    }
                }
        );

        removeLoad.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        synchronized (this) {
                            int selectedValue = values.getSelectedIndex();
                            if (selectedValue != -1 && editedMacro != null) {
                                Load load = ((MacroLoadRow) values.getSelectedObject()).getLoad();
                                // The load is disabled locally and then deleted from the macro by
                                // its definition id; a RemoteException is logged and the tables
                                // are rebuilt anyway.
                                load.setEnabled(false);
                                try {
                                    editedMacro.delLoad(load.getLoadDefId());
                                } catch (RemoteException ex) {
                                    log.error("Rmi Error: " + ex.getMessage(), ex);
                                }
                                updateLoads();
                            }
                        }
                    }
                }
        );

        addLoad.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        synchronized (this) {
                            int selectedValue = loads.getSelectedIndex();
                            if (selectedValue != -1 && editedMacro != null) {
                                // Adds a load for the selected definition to the macro, enables it
                                // and writes it back with modifyLoad, so the rebuild in
                                // updateLoads finds it enabled and shows it among the active
                                // loads. On a RemoteException the tables are still rebuilt from
                                // whatever the macro reports.
                                LoadDefIface loadDef = ((LoadDefRow) loads.getSelectedObject()).getLoadDef();
                                try {
                                    Load newLoad = editedMacro.addLoad(loadDef.getId());
                                    newLoad.setEnabled(true);
                                    editedMacro.modifyLoad(newLoad);
                                } catch (RemoteException ex) {
                                    log.error("Rmi Error: " + ex.getMessage(), ex);
                                }
                                updateLoads();
                            }
                        }
                    }
                }
        );
    }

    /**
     * Builds the three tables. Each column-definition vector comes with a boolean array holding
     * one flag per column: three for the values table and one for each list. The list vectors are
     * passed to createTable along with them.
     */
    private void initTable() {
        Vector colDefs = new Vector();
        colDefs.addElement(com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createImageDefinition("Name", MacroLoadRow.VALUES_ICON));
        colDefs.addElement(com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createTextDefinition("Value", 30));
        colDefs.addElement(com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createTextDefinition("Delay (Sec)", 30));
        values = com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createTable(colDefs, valuesList, 2.0D, true, false, false, new boolean[]{true, true, true});
        values.setPrefferedVerticalScrollbarWidth(-1);
        Vector colDefs1 = new Vector();
        colDefs1.addElement(com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createImageDefinition("Name", LoadDefRow.LOAD_ICON, 130));
        loads = com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createTable(colDefs1, loadsList, 2.0D, false, false, false, new boolean[]{true});
        loads.setPrefferedVerticalScrollbarWidth(-1);
        Vector colDefs2 = new Vector();
        colDefs2.addElement(com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createImageDefinition("Name", MacroRow.MACRO_ICON, 120));
        macros = com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createTable(colDefs2, macrosList, 2.0D, false, false, false, new boolean[]{true});
        macros.setPrefferedVerticalScrollbarWidth(-1);
    }

    /**
     * Rebuilds both load tables from the project's load definitions against the edited macro, and
     * does nothing unless both editedMacro and deviceProject are set. Each definition goes into
     * exactly one table: active if the macro has an enabled load for it, inactive otherwise,
     * including when the lookup throws. Example: with definitions A, B and C and only B enabled in
     * the macro, values shows B and loads shows A and C.
     */
    private void updateLoads() {
        if (editedMacro != null && deviceProject != null) {
            values.removeAllRows();
            loads.removeAllRows();
            LoadDefIface[] loadDefs = deviceProject.getLoadDefs();
            if (loadDefs != null) {
                for (int i = 0; i < loadDefs.length; i++) {
                    Load macroLoad = null;
                    try {
                        macroLoad = editedMacro.getLoad(loadDefs[i].getId());
                    } catch (Exception ex) {
                        log.error("Rmi Error: " + ex.getMessage(), ex);
                    }
                    if (macroLoad != null && macroLoad.isEnabled()) {
                        // An enabled load with no value starts at its definition's minimum, so the
                        // value buttons and the Value column have a number to work from.
                        if (macroLoad.getValue() == null) {
                            macroLoad.setValue(loadDefs[i].getMin());
                        }
                        values.getRows().add(new MacroLoadRow(macroLoad));
                    } else {
                        loads.getRows().add(new LoadDefRow(loadDefs[i]));
                    }
                }
                // Rows are added straight into the row lists, so the active rows are sorted by the
                // last sort column and then each table is told how many rows it now holds.
                valuesList.sortFullOnLastIndex();
                values.rowsAdded(values.getRows().size());

                loads.rowsAdded(loads.getRows().size());
            }
        }
    }

    /**
     * Actions and tables are created first because the layout below adds the table fields, which
     * must exist by then.
     */
    private void init() {

        initActions();
        initTable();

        addLoad.setFont(new Font("Arial", Font.PLAIN, 19));
        removeLoad.setFont(new Font("Arial", Font.PLAIN, 19));

        setLayout(new BorderLayout());
        Panel left = new Panel(new BorderLayout());
        Panel middle = new Panel(new BorderLayout());
        Panel right = new Panel(new BorderLayout());

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        // Button strip under the active loads: Remove, then value down, icon and up, then delay
        // down, icon and up. Each icon has zero side insets so it sits against its pair of arrows,
        // and weightx 1 with BOTH fill shares the width evenly.
        Panel middleButton = new Panel(gridbag);
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1d;
        c.insets = new Insets(5, 6, 5, 3);
        gridbag.setConstraints(removeLoad, c);
        middleButton.add(removeLoad);

        c.insets = new Insets(5, 3, 5, 0);
        gridbag.setConstraints(loadValueDown, c);
        middleButton.add(loadValueDown);
        c.insets = new Insets(5, 0, 5, 0);
        // The icons are disabled and given the panel's background; they only mark which pair of
        // arrows changes the value and which changes the delay.
        loadValueImg.setEnabled(false);
        loadValueImg.setBackground(getBackground());
        gridbag.setConstraints(loadValueImg, c);
        middleButton.add(loadValueImg);
        c.insets = new Insets(5, 0, 5, 3);
        gridbag.setConstraints(loadValueUp, c);
        middleButton.add(loadValueUp);

        c.insets = new Insets(5, 3, 5, 0);
        gridbag.setConstraints(loadDelayDown, c);
        middleButton.add(loadDelayDown);
        c.insets = new Insets(5, 0, 5, 0);

        loadDelayImg.setEnabled(false);
        loadDelayImg.setBackground(getBackground());
        gridbag.setConstraints(loadDelayImg, c);
        middleButton.add(loadDelayImg);

        c.insets = new Insets(5, 0, 5, 6);
        gridbag.setConstraints(loadDelayUp, c);
        middleButton.add(loadDelayUp);

        Panel rightButton = new Panel(new FlowLayout(FlowLayout.LEADING));
        addLoad.setPreferredSize(new Dimension(90, 40));
        rightButton.add(addLoad);


        Label lab = new Label("Macros");
        lab.setFont(new Font("Arial", Font.BOLD, 14));
        left.add(lab, BorderLayout.NORTH);
        left.add(macros, BorderLayout.CENTER);
        // Close stops every macro returned by getMacroButs, logging any RemoteException and moving
        // on, then shows the main frame for the project and drops the macro frame instance. It
        // needs deviceProject to be set.
        close.addActionListener(

                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        MacroCommand[] macroButs = deviceProject.getMacroButs();
                        for (int i = 0; i < macroButs.length; i++) {
                            try {
                                macroButs[i].stopMacro();
                            } catch (RemoteException ex) {
                                log.error("Rmi Error: " + ex.getMessage(), ex);
                            }
                        }

                        MainFrame.getInstance(deviceProject).setVisible(true);
                        MacroFrame.delInstance();

                    }
                }
        );

        // Selecting a different macro makes it the edited one and rebuilds the load tables;
        // selecting the current macro again returns early without a rebuild.
        macros.addItemListener(

                new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        if (e.getStateChange() == ItemEvent.SELECTED) {
                            MacroCommand newSelected = ((MacroRow) macros.getSelectedObject()).getMacro();
                            if (newSelected.equals(editedMacro)) {
                                return;
                            }
                            if (editedMacro != null) {
                                editedMacro = null;
                            }
                            editedMacro = newSelected;
                            updateLoads();
                        }
                    }
                }
        );

        lab = new Label("Active Loads");
        lab.setFont(new Font("Arial", Font.BOLD, 14));
        middle.add(lab, BorderLayout.NORTH);
        middle.add(values, BorderLayout.CENTER);
        middle.add(middleButton, BorderLayout.SOUTH);

        lab = new Label("Inactive Loads");
        lab.setFont(new Font("Arial", Font.BOLD, 14));
        right.add(lab, BorderLayout.NORTH);
        right.add(loads, BorderLayout.CENTER);
        right.add(rightButton, BorderLayout.SOUTH);

        // The header and Close share a right-aligned row at the top; the trailing spaces in the
        // header text widen the label and keep it apart from Close.
        Panel top = new Panel(new FlowLayout(FlowLayout.TRAILING, 10, 0));
        Label header = new Label("Set Macro Loads                            ");
        header.setFont(new Font("Arial", Font.BOLD, 18));
        top.add(header);

        close.setFont(new Font("Arial", Font.PLAIN, 19));
        top.add(close);

        // Macros sit on the left, active loads in the centre and inactive loads on the right,
        // which matches the direction of the "<- Add" and "Remove ->" labels.
        add(top, BorderLayout.NORTH);
        add(left, BorderLayout.WEST);
        add(middle, BorderLayout.CENTER);
        add(right, BorderLayout.EAST);


    }


}
