/*
 * An AWT panel for editing the loads of one macro. The centre table holds the loads the macro
 * uses, each with a value and a delay. The east table holds the project's load definitions that
 * the macro does not use. startEditMacro binds a project and a macro button, puts the macro's
 * ButMacro into edit mode, and rebuilds both tables through resetLoads, which also sends the
 * current values and records them in initialLoadValues. The value arrows change the selected row
 * and push a test value to the macro at once, while the delay arrows and the add/remove buttons
 * change only the tables (adding also sends a test value) until SAVE writes every row back through
 * delLoad, addLoad and modifyLoad.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import com.welrator.cdinnovation.tp.buttons.MacroButton;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.imagebutton.ImageButton;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.imagebutton.ImagePane;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.layout.VerticalFlowLayout;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table.Table;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.util.ColumnSortableVector;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.LoadDefRow;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.MacroFrame;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.MacroLoadRowSingleMacro;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.Utils;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.applet.TPApplet;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.awt.ObjectCanvasFrameAWT;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.eib.DeviceProjectFactoryIface;
import com.welrator.eib.Load;
import com.welrator.eib.LoadDefIface;
import com.welrator.eib.ui.ButMacro;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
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
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class MacroPanelSingleMacro extends Panel {
	private static final long serialVersionUID = 7927888833051884898L;

	private static final Logger log = Logger.getLogger(MacroPanelSingleMacro.class);

	/**
	 * Base header text; startEditMacro appends " for: " and the macro's display name, so a null
	 * button leaves the header as "Set Macro Loads for: ".
	 */
	protected static String HEADER = "Set Macro Loads";	

	/**
	 * East-side table of load definitions the macro does not hold, one LoadDefRow each, backed by
	 * loadsList and created in initTable.
	 */
	protected Table loads;
	
	/**
	 * Centre table of the macro's loads, one MacroLoadRowSingleMacro each carrying a value and a
	 * delay; every arrow button acts on its selected row.
	 */
	protected Table values;
	
	protected Vector loadsList = new ColumnSortableVector();
	
	/**
	 * Rows of the active table; sortFullOnLastIndex is called on it after each add so a new row
	 * takes its sorted place.
	 */
	protected ColumnSortableVector valuesList = new ColumnSortableVector();
	
	protected Label header = new Label(HEADER);
	
	protected Button addLoad = new Button("<- Add");

	protected Button removeLoad = new Button("Remove ->");

	
	/**
	 * The green arrows step the selected row's delay, and the blue arrows below step its value.
	 */
	protected ImageButton loadDelayUp = new ImageButton(Utils.loadImage(
			"com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/GreenUp.png",getClass()));
	
	protected ImageButton loadDelayDown = new ImageButton(Utils.loadImage(
			"com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/GreenDown.png",getClass()));

	protected ImagePane loadDelayImg = new ImagePane(Utils.loadImage(
			"com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/StopwatchGreen.png",getClass()));
	
	protected ImageButton loadValueUp = new ImageButton(Utils.loadImage(
			"com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/BlueUp.png",getClass()));
	
	protected ImageButton loadValueDown = new ImageButton(Utils.loadImage(
			"com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/BlueDown.png",getClass()));
	
	protected ImagePane loadValueImg = new ImagePane(Utils.loadImage(
			"com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/RampBlue.png",getClass()));

	protected Button cancelButton = new Button("CANCEL");

	protected Button saveButton = new Button("SAVE");
	
	protected Button closeButton = new Button("EXIT");
	
	/**
	 * Remote macro of editedMacroButton; while it is null the add and remove clicks and resetLoads
	 * do nothing.
	 */
	protected ButMacro editedMacro = null;
	
	/**
	 * Button whose macro is being edited; the remote macro receives it in startEditMacro and
	 * stopMacro.
	 */
	protected MacroButton editedMacroButton = null;
	
	/**
	 * variabile che serve per indicare se la macro editata &egrave; pronta per le modifiche
	 * 
	 */
	protected boolean readyForEdit = false;
	
	
	/**
	 * Page index that EXIT returns to, passed to applet.gotoPage or to
	 * ObjectCanvasFrameAWT.newInstance.
	 */
	protected int backToPage = 0;
	
	/**
	 * Source of the load definitions; set by startEditMacro and cleared when that method gets a
	 * null button.
	 */
	protected DeviceProjectFactoryIface deviceProject; 
	
	/**
	 * Set only by the applet constructor; when it is null, EXIT opens a new ObjectCanvasFrameAWT
	 * instead of switching applet pages.
	 */
	protected TPApplet applet;
	
	/**
	 * this variable contains values of loads before they have been changed.
	 * 
	 * 'entry key' = LoadDefIface.id, 'entry value' = Load.value
	 * 
	 */
	private HashMap initialLoadValues = new HashMap();
	
	
	/*
	 * fai partire l'editing per una macro 
	 */
	public void startEditMacro(DeviceProjectFactoryIface project, MacroButton current, int backToPage){
		this.deviceProject = project;		
		// The previous button is kept because stopMacro below must be told which button the old
		// macro was started for.
		MacroButton previousMacroButton = this.editedMacroButton;
		this.editedMacroButton = current;
		
		String macroName = (editedMacroButton != null) ? editedMacroButton.getDisplayName() : "";
		header.setText(HEADER + " for: " + macroName);
		this.backToPage = backToPage;
		
		// A macro still being edited is stopped first, so this panel edits one macro at a time; an
		// RMI failure is only logged and the reference is dropped anyway.
		if(editedMacro != null){
			try {
				editedMacro.stopMacro(previousMacroButton);
			} catch (RemoteException ex) {
				log.error("Rmi Error: " + ex.getMessage(), ex);
			}
			editedMacro = null;
		}
		
		if(current != null){
			// The button's UI component may be null; then no edit mode starts and resetLoads below
			// leaves the tables as they are, because it needs editedMacro.
			editedMacro = editedMacroButton.getUiComponent();			
			if(editedMacro != null){				
				try {
					editedMacro.startEditMacro(editedMacroButton, true);
				} catch (RemoteException ex) {
					log.error("Rmi Error: " + ex.getMessage(), ex);
				}
			}
			// Passing true sends each existing load's value (the minimum when unset) and records
			// it in initialLoadValues, which is what CANCEL restores later.
			resetLoads(true, false);
		}else{		
			// With no button both tables are emptied and the project is dropped, leaving the panel
			// blank.
			loads.removeAllRows();
			values.removeAllRows();
			deviceProject = null;
		}
	}
	
	
	public ButMacro getEditedMacro() {
		return editedMacro;
	}
	
	
	
	/**
	 * Without an applet, EXIT falls back to opening a frame; init runs before any macro is bound.
	 */
	public MacroPanelSingleMacro() {
		init();
	}
	
	public MacroPanelSingleMacro(TPApplet applet){
		this.applet = applet;
		// The applet must be non-null here; the panel takes the applet's full size as its
		// preferred size.
		setPreferredSize(new Dimension(applet.getWidth(), applet.getHeight()));
		
		init();
	}

    /**
     * Registers the listeners for the four arrow buttons and the add/remove buttons; each acts on
     * the selected row and enables SAVE and CANCEL so the change can be kept or undone.
     */
    private void initActions() {


        loadValueUp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                synchronized (this) {

                    // An index of -1 means no row is selected, and the click is ignored.
                    int selected = values.getSelectedIndex();
                    if (selected != -1) {
                        MacroLoadRowSingleMacro macroRow = (MacroLoadRowSingleMacro) values.getSelectedObject();
                        Number v = macroRow.getValue();
                        // The new value comes from LoadDefIface.Helper.valueUp, given the current
                        // value and the row's load definition.
                        v = LoadDefIface.Helper.valueUp(v, macroRow.getLoadDef());
                        macroRow.setValue(v);
                        cancelButton.setEnabled(true);
                        saveButton.setEnabled(true);
                        // Only the changed row is repainted, not the whole table.
                        values.repaintRow(selected);

                        LoadDefIface defWrapper = macroRow.getLoadDef();
                        try {

                            // The macro's Load object takes the new value only when getLoad
                            // returns one; either way the test value below is sent.
                            Load macroLoad = editedMacro.getLoad(defWrapper.getId());
                            if (macroLoad != null) {
                                macroLoad.setValue(macroRow.getValue());
                            }

                            // sendTestLoad pushes the value at once, so its effect shows before
                            // SAVE.
                            editedMacro.sendTestLoad(defWrapper.getId(), macroRow.getValue());
                        } catch (RemoteException ex) {
                            log.error("Rmi Error: " + ex.getMessage(), ex);
                        }
                    }
                }
            }
        });


        loadValueDown.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                synchronized (this) {

                    int selected = values.getSelectedIndex();
                    if (selected != -1) {
                        MacroLoadRowSingleMacro macroRow = (MacroLoadRowSingleMacro) values.getSelectedObject();
                        Number v = macroRow.getValue();
                        // Mirror of the value-up handler using valueDown; the same Load update and
                        // test send follow.
                        v = LoadDefIface.Helper.valueDown(v, macroRow.getLoadDef());
                        macroRow.setValue(v);
                        cancelButton.setEnabled(true);
                        saveButton.setEnabled(true);
                        values.repaintRow(selected);


                        LoadDefIface defWrapper = macroRow.getLoadDef();
                        try {

                            Load macroLoad = editedMacro.getLoad(defWrapper.getId());
                            if (macroLoad != null) {
                                macroLoad.setValue(macroRow.getValue());
                            }

                            editedMacro.sendTestLoad(defWrapper.getId(), macroRow.getValue());
                        } catch (RemoteException ex) {
                            log.error("Rmi Error: " + ex.getMessage(), ex);
                        }
                    }
                }
            }
        });


        /**
         * DELAY
         */
        loadDelayUp.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                synchronized (this) {
                    int selected = values.getSelectedIndex();
                    if (selected != -1) {
                        MacroLoadRowSingleMacro macroRow = (MacroLoadRowSingleMacro) values.getSelectedObject();
                        // Delay moves in 0.5 second steps and is clamped to 0..60, e.g. 59.8 + 0.5
                        // = 60.3 becomes 60.
                        double newdelay = macroRow.getDelay() + 0.5;
                        if (newdelay < 0) {
                            newdelay = 0;
                        } else if (newdelay > 60) {
                            newdelay = 60;
                        }
                        // The delay lives only in the row; the macro gets it when SAVE calls
                        // setDelay and modifyLoad.
                        macroRow.setDelay(newdelay);
                        cancelButton.setEnabled(true);
                        saveButton.setEnabled(true);
                        values.repaintRow(selected);
                    }
                }
            }
        });

        /**
         * DELAY
         */
        loadDelayDown.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                synchronized (this) {
                    int selected = values.getSelectedIndex();
                    if (selected != -1) {
                        MacroLoadRowSingleMacro macroRow = (MacroLoadRowSingleMacro) values.getSelectedObject();
                        // Only the lower bound is enforced here, e.g. 0.3 - 0.5 = -0.2 becomes 0.
                        double newdelay = macroRow.getDelay() - 0.5;
                        if (newdelay < 0) {
                            newdelay = 0;
                        }
                        macroRow.setDelay(newdelay);
                        cancelButton.setEnabled(true);
                        saveButton.setEnabled(true);
                        values.repaintRow(selected);
                    }
                }
            }
        });


        /**
         * Remove load from macro
         *
         */
        removeLoad.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Removal only moves the row to the inactive table; the macro keeps the load until
                // SAVE deletes it with delLoad.
                int selectedValue = values.getSelectedIndex();
                if (selectedValue != -1) {
                    if (editedMacro != null) {
                        // The row is read before removeSelectedRows so its definition can be
                        // re-added on the east side as a LoadDefRow.
                        MacroLoadRowSingleMacro valuesRow = (MacroLoadRowSingleMacro) values.getSelectedObject();
                        values.removeSelectedRows();
                        loads.addRow(new LoadDefRow(valuesRow.getLoadDef()));
                        cancelButton.setEnabled(true);
                        saveButton.setEnabled(true);
                    }
                }
            }
        });

        /**
         * Insert load into macro
         *
         */
        addLoad.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                int selectedValue = loads.getSelectedIndex();
                if (selectedValue != -1) {
                    if (editedMacro != null) {
                        LoadDefRow loadDefRow = (LoadDefRow) loads.getSelectedObject();
                        LoadDefIface loadDef = loadDefRow.getLoadDef();
                        // The new active row gets whatever starting value and delay the
                        // MacroLoadRowSingleMacro(loadDef) constructor sets.
                        values.addRow(new MacroLoadRowSingleMacro(loadDef));
                        // After the re-sort the new row may sit anywhere, so the whole data area
                        // is repainted.
                        valuesList.sortFullOnLastIndex();
                        values.getDataArea().repaint();
                        loads.removeSelectedRows();
                        cancelButton.setEnabled(true);
                        saveButton.setEnabled(true);

                        Load macroLoad = null;
                        try {
                            // If the macro still holds a Load for this id (for example one removed
                            // without saving), an unset value is filled with the definition's
                            // minimum and a test value is sent; otherwise nothing is sent.
                            macroLoad = editedMacro.getLoad(loadDef.getId());
                            if (macroLoad != null) {
                                if (macroLoad.getValue() == null) {
                                    macroLoad.setValue(loadDef.getMin());
                                }
                                editedMacro.sendTestLoad(loadDef.getId(), macroLoad.getValue());
                            }
                        } catch (RemoteException ex) {
                            log.error("unable to get the load", ex);
                        }
                    }
                }
            }
        });
    }
	

    /**
     * Builds both tables over the row vectors: the active table shows a name icon, value and
     * delay, and the inactive one shows only a name column 200 wide.
     */
    private void initTable() {
        //macro
        Vector colDefs;

        colDefs = new Vector();
        colDefs.addElement(com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createImageDefinition("Name", MacroLoadRowSingleMacro.VALUES_ICON));
        colDefs.addElement(com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createTextDefinition("Value", 30));
        colDefs.addElement(com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createTextDefinition("Delay (Sec)", 30));
        values = com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createTable(colDefs, valuesList, 2.0, true, false, false, new boolean[]{true, true, true});
        values.setPrefferedVerticalScrollbarWidth(-1);

        colDefs = new Vector();
        colDefs.addElement(com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createImageDefinition("Name", LoadDefRow.LOAD_ICON, 200));

        loads = com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.createTable(colDefs, loadsList, 2.0, false, false, false, new boolean[]{true});
        loads.setPrefferedVerticalScrollbarWidth(-1);
    }
	
	
	/**
	 * Rebuilds both tables from the macro's current loads: each project definition whose id the
	 * macro holds goes to the active table, and every other one goes to the inactive table.
	 * sendLoadValuesToEib starts a session by sending and recording values, cancelLoadValues
	 * restores the recorded values, and with both false the tables are only rebuilt. Nothing
	 * happens unless both editedMacro and deviceProject are set.
	 */
	private void resetLoads(boolean sendLoadValuesToEib, boolean cancelLoadValues){
		if(editedMacro != null && deviceProject != null){
			values.removeAllRows();
			loads.removeAllRows();
			try {
				LoadDefIface [] loadDefs = deviceProject.getLoadDefs();				
				if(loadDefs != null){
					for (int i = 0; i < loadDefs.length; i++) {
						Load macroLoad = editedMacro.getLoad(loadDefs[i].getId());
						if(macroLoad != null){

							//
							// sendLoadValuesToEib: sends the current load values (the minimum if unset)
							// and remembers them as the initial values of this editing session.
							//
							// cancelLoadValues just sets the values back to the initial (initialLoadValues hashmap) 
							//
					        if(sendLoadValuesToEib){
					        	// An unset value is first set to the definition's minimum, so both
					        	// send and the stored initial value carry a number.
					        	if(macroLoad.getValue() == null)macroLoad.setValue(loadDefs[i].getMin());
					        	macroLoad.send();
					        	// Each session start overwrites the entry for an id; the map is
					        	// not cleared here.
					        	initialLoadValues.put(loadDefs[i].getId(), macroLoad.getValue());
					        }else if(cancelLoadValues){
					        	/**
					        	 * reset load with the value at start editing stage. 
					        	 */
					        	Object value = initialLoadValues.get(loadDefs[i].getId());
					        	if(value != null){
					        		// Only the local Load object changes and nothing is sent; ids
					        		// with no stored value keep their current value.
					        		macroLoad.setValue((Number)value);
					        	}
					        }


							if(log.isDebugEnabled()){
								log.debug("Init - Adding Macro Load: LoadDefName=" + loadDefs[i].getName() + ", value=" + macroLoad.getValue() + ", delay=" + macroLoad.getDelay());
							}
							// Rows go straight into the row vectors, and each table is told once,
							// after the loop, how many rows it holds.
							values.getRows().add(new MacroLoadRowSingleMacro(macroLoad, loadDefs[i]));		
						}else{
							loads.getRows().add(new LoadDefRow(loadDefs[i]));
						}
					}
					values.rowsAdded(values.getRows().size());
					loads.rowsAdded(loads.getRows().size());
				}				
			} catch (RemoteException ex) {
				// An RMI failure stops the rebuild at the failing definition and skips the
				// rowsAdded calls; it is only logged.
				log.error("Rmi Error: " + ex.getMessage(), ex);
			}
		}		
	}
	
	
    /**
     * Wires the listeners, builds the tables, then lays out the panel: header with EXIT at the
     * top, SAVE and CANCEL below it, active loads in the centre and inactive loads on the east
     * side.
     */
    private void init() {

        initActions();
		// The listeners touch the tables only when clicked, so they can be registered before
		// initTable creates them.
		initTable();
		
		// At construction editedMacro is still null, so this call leaves the new tables empty.
		resetLoads(false, false);

        addLoad.setFont(new Font("Arial", Font.PLAIN, 19));
        removeLoad.setFont(new Font("Arial", Font.PLAIN, 19));


        setLayout(new BorderLayout());
        Panel middle = new Panel(new BorderLayout());
        Panel right = new Panel(new BorderLayout());



        //middle buttons
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        Panel middleButton = new Panel(gridbag);

        // One constraints object is reused for all six middle items; weightx 1.0 is set once so
        // they share the row width equally, and only the insets change to group the value controls
        // apart from the delay controls.
        c.fill = GridBagConstraints.BOTH;

        // VALUES - buttons: Remove, Down, Img, Up
        c.weightx = 1.0;
        c.insets = new Insets(5, 6, 5, 3);
        gridbag.setConstraints(removeLoad, c);
        middleButton.add(removeLoad);
        c.insets = new Insets(5, 3, 5, 0);
        gridbag.setConstraints(loadValueDown, c);
        middleButton.add(loadValueDown);
        c.insets = new Insets(5, 0, 5, 0);
        // The images between the arrows are disabled and take the panel background, so they mark
        // the value and delay pairs instead of acting as buttons.
        loadValueImg.setEnabled(false);
        loadValueImg.setBackground(getBackground());
        gridbag.setConstraints(loadValueImg, c);
        middleButton.add(loadValueImg);
        c.insets = new Insets(5, 0, 5, 3);
        gridbag.setConstraints(loadValueUp, c);
        middleButton.add(loadValueUp);

        // DELAYS - buttons: Down, Img, Up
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



        //
        // S A V E   B U T T O N
        //
        saveButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                // Only the first save on this panel calls startEditMacro with false, because the
                // flag stays true afterwards.
                if (!readyForEdit) {
                    try {
                        editedMacro.startEditMacro(editedMacroButton, false);
                    } catch (RemoteException ex) {
                        log.error("Rmi Error: " + ex.getMessage(), ex);
                    }
                    readyForEdit = true;
                }
                // loads no longer active are removed from the macro
                Vector loadsRows = loads.getRows();
                // Each definition left in the inactive table is deleted from the macro if the
                // macro still holds it; failures are logged and the loop goes on.
                if (loadsRows != null) {
                    Iterator it = loadsRows.iterator();
                    while (it.hasNext()) {
                        LoadDefRow nextRow = (LoadDefRow) it.next();
                        LoadDefIface next = nextRow.getLoadDef();
                        Load macroLoad = null;
                        try {
                            macroLoad = editedMacro.getLoad(next.getId());
                        } catch (RemoteException ex) {
                            log.error("Rmi Error: " + ex.getMessage(), ex);
                        }
                        if (macroLoad != null) {
                            try {
                                editedMacro.delLoad(next.getId());
                            } catch (RemoteException ex) {
                                log.error("Rmi Error: " + ex.getMessage(), ex);
                            }
                        }
                    }
                }
                // active loads are added if missing, then updated
                Vector valuesRows = values.getRows();
                // Each active row's Load is fetched or created, enabled, given the row's value and
                // delay, and written back with modifyLoad; a failed addLoad skips that row.
                if (valuesRows != null) {
                    Iterator it = valuesRows.iterator();
                    while (it.hasNext()) {
                        MacroLoadRowSingleMacro nextRow = (MacroLoadRowSingleMacro) it.next();
                        Load load = null;

                        try {
                            load = editedMacro.getLoad(nextRow.getLoadDef().getId());
                        } catch (RemoteException ex) {
                            // A failed lookup leaves load null, so the step below tries addLoad
                            // for the row.
                            ex.printStackTrace();
                        }

                        if (load == null) {
                            try {
                                load = editedMacro.addLoad(nextRow.getLoadDef().getId());
                            } catch (RemoteException ex) {
                                log.error("Rmi Error: " + ex.getMessage(), ex);
                                continue;
                            }
                        }

                        load.setEnabled(true);
                        load.setValue(nextRow.getValue());
                        load.setDelay(nextRow.getDelay());

                        try {
                            load = editedMacro.modifyLoad(load);
                        } catch (RemoteException e1) {
                            log.error("unable to update load", e1);
                        }
                    }
                }
                
                // Both buttons stay disabled until the next edit enables them.
                cancelButton.setEnabled(false);
                saveButton.setEnabled(false);
            }
        });


        //
        // C A N C E L   B U T T O N
        //

        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
               // Rebuilds the tables from the macro, undoing adds, removes and delay changes made
               // since the last save, and puts back the values recorded when editing started, not
               // those of the last save.
               resetLoads(false, true);
               
               cancelButton.setEnabled(false);
               saveButton.setEnabled(false);
            }
        });


        //
        // C L O S E
        //
        closeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The macro is told to stop before the tables are rebuilt and the panel is left.
                if (editedMacro != null) {
                    try {
                        editedMacro.stopMacro(editedMacroButton);
                    } catch (RemoteException ex) {
                        log.error("Rmi Error: " + ex.getMessage(), ex);
                    }
                }
                // No values are sent or restored here; the tables only mirror the macro's current
                // loads.
                resetLoads(false, false);
                
                if(applet != null){
                	// running inside the applet: go back to the previous page
                	applet.gotoPage(backToPage);
                }else{                
	                // Outside the applet a new canvas frame is opened on the same project and
	                // page, then MacroFrame.delInstance is called.
	                DeviceProjectFactoryIface ivaInstance = deviceProject;    
	                
	                ObjectCanvasFrameAWT.newInstance(ivaInstance,backToPage).setVisible(true);
	                
	                MacroFrame.delInstance();
                }
            }
        });


        // Active loads sit above the value and delay buttons in the middle panel.
        Label lab = new Label("Active Loads");
        lab.setFont(new Font("Arial", Font.BOLD, 14));
        middle.add(lab, "North");
        middle.add(values, "Center");
        middle.add(middleButton, "South");


        // Inactive loads sit above the add button on the east side.
        lab = new Label("Inactive Loads");
        lab.setFont(new Font("Arial", Font.BOLD, 14));

        right.add(lab, "North");
        right.add(loads, "Center");
        right.add(rightButton, "South");


		Panel top_1 = new Panel(new BorderLayout(10, 10));

        header.setFont(new Font("Arial", Font.BOLD, 18));
        top_1.add("Center", header);



        // prepare exit button

        closeButton.setFont(new Font("Arial", Font.PLAIN, 19));
        closeButton.setForeground(Color.red);

        Panel maPa = new Panel(new FlowLayout(FlowLayout.TRAILING, 10, 0));
        maPa.add(closeButton);


        top_1.add("East", maPa);
        // A blank label pads the header away from the left edge.
        top_1.add("West", new Label("   "));

        // panel with save / cancel buttons

        Panel top_num2 = new Panel(new FlowLayout(FlowLayout.TRAILING, 10, 0));
        header.setFont(new Font("Arial", Font.BOLD, 18));

        // Button Save
        saveButton.setFont(new Font("Arial", Font.PLAIN, 18));
        saveButton.setEnabled(false);
        top_num2.add(saveButton);

        // Button Cancel
        cancelButton.setFont(new Font("Arial", Font.PLAIN, 19));
        cancelButton.setEnabled(false);
        top_num2.add(cancelButton);


        // complete top panel
        Panel top = new Panel(new VerticalFlowLayout(10));

        top.add(top_1);

        top.add(top_num2);


        add(top, "North");
        add(middle, "Center");
        add(right, "East");

    }

}
