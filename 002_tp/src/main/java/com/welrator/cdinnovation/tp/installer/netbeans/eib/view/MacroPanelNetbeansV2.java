/*
 * Builds a three-table Swing panel for editing the macro commands of the active TP project. The
 * left table lists the project's macros, the middle one lists the loads already in the selected
 * macro with their value and delay, and the right one lists load definitions not yet in it.
 * Selecting a macro puts it into edit mode and rebuilds both load tables. The buttons move a load
 * between the middle and right tables or step its value and delay, and each change marks the EIB
 * project as changed. The inner table models read editedMacro and tpProject directly, so those
 * fields must be set before a model's updateData runs.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import com.welrator.cdinnovation.tp.installer.netbeans.project.StateListener;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateManager;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.Load;
import com.welrator.eib.LoadDefIface;
import com.welrator.eib.ctrl.MacroCommand;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;
import org.netbeans.api.project.ui.OpenProjects;

public class MacroPanelNetbeansV2 extends JPanel implements StateListener {

	private static final long serialVersionUID = -5252857106169719586L;
	
	protected static final Logger log = Logger
			.getLogger(MacroPanelNetbeansV2.class);

	/**
	 * Null when the main project is missing or is not a TPProject; the macros table then stays
	 * empty, so no macro can be edited.
	 */
	protected TPProject tpProject = null;
	/**
	 * The macro in edit mode. It is set only through setEditedMacro, so edit mode is started and
	 * stopped around each switch.
	 */
	protected MacroCommand editedMacro = null;
	/**
	 * The row selected in the values table; setEditedLoad derives the enabled state of every
	 * button except Add from it.
	 */
	protected Load editedLoad = null;
	
	/**
	 * Left table; its selection listener calls setEditedMacro.
	 */
	protected JTable macros = new JTable();
	/**
	 * Right table. Despite its name it holds load definitions that are not in the edited macro,
	 * not Load objects.
	 */
	protected JTable loads = new JTable();
	/**
	 * Middle table of the edited macro's Load objects; its selection drives setEditedLoad.
	 */
	protected JTable values = new JTable();
	
	protected MacrosTableModel macrosModel = new MacrosTableModel();
	protected LoadsTableModel loadsModel = new LoadsTableModel();
	protected ValuesTableModel valuesModel = new ValuesTableModel();
	
	/**
	 * Every button starts disabled in initComponents and is enabled only by the selection
	 * listeners and setEditedLoad.
	 */
	protected JButton butLoadAdd = new JButton("ADD LOAD");
	protected JButton butLoadDel = new JButton("DEL LOAD");
	protected JButton butDelayInc = new JButton("Delay Inc");
	protected JButton butDelayDec = new JButton("Delay Dec");
	protected JButton butValueInc = new JButton("Value Inc");
	protected JButton butValueDec = new JButton("Value Dec");
	


	/**
	 * Registers as a state listener, then builds the widgets and listeners before calling
	 * projectActivated, because projectActivated fills the models and toggles the buttons.
	 */
	public MacroPanelNetbeansV2() {

		super();

		StateManager.getDefault().addStateListener(this);

		// #1. Initialization
		{
			// The main project can be null or may not be a TPProject; a non-TPProject main project
			// is treated as no project.
			Object mainProject = OpenProjects.getDefault().getMainProject();
			tpProject = mainProject instanceof TPProject ? (TPProject) mainProject : null;

			initComponents();
			initEvents();
		}

		// #2. Reset
		{
			if (tpProject != null) {
				projectActivated(tpProject);
			}
		}

	}

	// ////////////////////////////////////////////////////////////
	// Internal Init
	// ////////////////////////////////////////////////////////////
	private void initComponents() {

		// #1 Macros in Project
		{
			macros.setModel(macrosModel);
			macros.getTableHeader().setReorderingAllowed(false);
			macros.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			macros.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			// Sorting makes view rows differ from model rows, so every selected-row lookup goes
			// through convertRowIndexToModel.
			macros.setAutoCreateRowSorter(true);
		}
		JScrollPane macrosScroll = new JScrollPane(macros);
			macrosScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			macrosScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
	
		// #2 Load Definitions
		{
			loads.setModel(loadsModel);
			loads.getTableHeader().setReorderingAllowed(false);
			loads.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			loads.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			loads.setAutoCreateRowSorter(true);
		}
		JScrollPane loadsScroll = new JScrollPane(loads);
			loadsScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			loadsScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		// #3 Values in Macro
		{
			values.setModel(valuesModel);
			values.getTableHeader().setReorderingAllowed(false);
			values.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			values.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			values.setAutoCreateRowSorter(true);
		}
		JScrollPane valuesScroll = new JScrollPane(values);
			valuesScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			valuesScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		butLoadAdd.setEnabled(false);
		butLoadDel.setEnabled(false);
		butValueInc.setEnabled(false);
		butValueDec.setEnabled(false);
		butDelayInc.setEnabled(false);
		butDelayDec.setEnabled(false);

		// #. Layout
		this.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();

		// #. Labels
		c.anchor = GridBagConstraints.PAGE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 2, 2, 2);
		
		// The 0.30/0.40/0.30 weights repeat on every row so the three columns share extra width
		// the same way and stay aligned.
		c.gridx = 0; c.gridy = 0; c.weightx = 0.30; c.weighty = 0.0;
		this.add(new JLabel("Macros in Project"), c);
		c.gridx = 1; c.gridy = 0; c.weightx = 0.40; c.weighty = 0.0;
		this.add(new JLabel("Active Loads in Selected Macro"), c);
		c.gridx = 2; c.gridy = 0; c.weightx = 0.30; c.weighty = 0.0;
		this.add(new JLabel("Inactive Loads"), c);

		// #. Tables
		c.anchor = GridBagConstraints.CENTER;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(2, 2, 2, 2);
		
		// Only the table row has weighty 1.0, so the tables take all extra height while the labels
		// and buttons keep their preferred height.
		c.gridx = 0; c.gridy = 1; c.weightx = 0.30; c.weighty = 1.0;
		this.add(macrosScroll, c);
		c.gridx = 1; c.gridy = 1; c.weightx = 0.40; c.weighty = 1.0;
		// The middle column holds the values table and the right column holds the loads table,
		// matching the labels above them.
		this.add(valuesScroll, c);
		c.gridx = 2; c.gridy = 1; c.weightx = 0.30; c.weighty = 1.0;
		this.add(loadsScroll, c);

		// #. Buttons
		c.anchor = GridBagConstraints.PAGE_END;
		c.fill = GridBagConstraints.HORIZONTAL;

		c.gridx = 0; c.gridy = 2; c.weightx = 0.30; c.weighty = 0.0;
		// An empty label fills the left cell so the button row still spans three columns.
		this.add(new JLabel(""), c);	

		JPanel buttons = new JPanel();
			buttons.setLayout(new FlowLayout());
			buttons.add(butLoadDel);
			buttons.add(butValueDec);
			buttons.add(butValueInc);
			buttons.add(butDelayDec);
			buttons.add(butDelayInc);
		
		c.gridx = 1; c.gridy = 2; c.weightx = 0.40; c.weighty = 0.0;
		this.add(buttons, c);
		
		buttons = new JPanel();
			buttons.setLayout(new FlowLayout());
			buttons.add(butLoadAdd);
					
		c.gridx = 2; c.gridy = 2; c.weightx = 0.30; c.weighty = 0.0;
		this.add(buttons, c);

	}

	private void initEvents() {
		// #1 Selection of macro chnage event
		macros.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {

					// Fires on every selection change, including intermediate events;
					// setEditedMacro returns early when the macro has not changed.
					public void valueChanged(ListSelectionEvent e) {
						MacroCommand macro = getSelectedMacro();
						setEditedMacro(macro);
					}

				});
		loads.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged (ListSelectionEvent e) {
				// Add is enabled only while a definition row is selected; editedMacro is checked
				// again when the button is clicked.
				LoadDefIface ld = getSelectedLoadDef();
				if (ld == null)
					butLoadAdd.setEnabled(false);
				else
					butLoadAdd.setEnabled(true);
			}
		});
		values.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged (ListSelectionEvent e) {
				Load load = getSelectedMacroLoad();
				setEditedLoad(load);
			}
		});

		// #2 Add Load to Table Button Event
		butLoadAdd.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent actionEvent) {
				LoadDefIface ld = getSelectedLoadDef();
				if (ld == null || editedMacro == null)
					return;
				try {
					// The macro creates the Load from the definition id. A null value defaults to
					// the definition minimum so setEditedLoad and the value column always have a
					// number. After modifyLoad, the definition leaves the right table and the load
					// is added at the top of the middle table and selected.
					Load load = editedMacro.addLoad(ld.getId());
					if (load.getValue() == null)
						load.setValue(ld.getMin());
					load.setEnabled(true);
					editedMacro.modifyLoad(load);
					loadsModel.removeLoad(ld);
					valuesModel.addLoad(load);
				} catch (RemoteException ex) {
					log.error("Rmi Error: " + ex.getMessage(), ex);
				}
				// This runs after the catch as well, so the project is marked changed even when a
				// remote call threw.
				tpProject.setEibProjectChanged(true);
			}
		});

		// #2 Remove Load from Table Button Event
		butLoadDel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent actionEvent) {
				Load load = getSelectedMacroLoad();
				if (load == null || editedMacro == null)
					return;
				// The load is disabled before delLoad. The row moves back to the right table only
				// if delLoad returns normally.
				load.setEnabled(false);
				try {
					editedMacro.delLoad(load.getLoadDefId());
					valuesModel.removeLoad(load);
					loadsModel.addLoad(load.getLoadDef());
				} catch (RemoteException ex) {
					log.error("Rmi Error: " + ex.getMessage(), ex);
				}
				tpProject.setEibProjectChanged(true);
			}
		});

		// #3 Delay Inc
		butDelayInc.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent actionEvent) {
				Load load = getSelectedMacroLoad();
				if (load == null || editedMacro == null)
					return;
				// Delay stays within 0 to 60 seconds in 0.5 steps. For example, 59.7 becomes 60.2,
				// which is clamped to 60 and disables Inc, while Dec is enabled.
				if (load.getDelay() >= 60.0d) {
					butDelayInc.setEnabled(false);
					return;
				}
				double newDelay = load.getDelay() + 0.5d;
				if (newDelay >= 60.0d) {
					newDelay = 60.0d;
					butDelayInc.setEnabled(false);
				} 
				butDelayDec.setEnabled(true);
				load.setDelay(newDelay);
				valuesModel.refreshLoad(load);
				tpProject.setEibProjectChanged(true);
			}
		});
		
		
		// #3 Delay Dec
		butDelayDec.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent actionEvent) {
				Load load = getSelectedMacroLoad();
				if (load == null || editedMacro == null)
					return;
				// Mirrors Delay Inc. For example, 0.3 becomes -0.2, which is clamped to 0 and
				// disables Dec.
				if (load.getDelay() <= 0.0d) {
					butDelayDec.setEnabled(false);
					return;
				}
				double newDelay = load.getDelay() - 0.5d;
				if (newDelay <= 0.0d) {
					newDelay = 0.0d;
					butDelayDec.setEnabled(false);
				} 
				butDelayInc.setEnabled(true);
				load.setDelay(newDelay);
				valuesModel.refreshLoad(load);
				tpProject.setEibProjectChanged(true);
			}
		});
		

		// #3 Value Dec
		butValueDec.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent actionEvent) {
				Load load = getSelectedMacroLoad();
				if (load == null || editedMacro == null)
					return;
				Number v = load.getValue();
				// LoadDefIface.Helper decides the step and the bound. setEditedLoad then reruns on
				// the same load to recompute Inc/Dec against min and max.
				v = LoadDefIface.Helper.valueDown(v, load.getLoadDef());
				load.setValue(v);
				setEditedLoad(load);
				valuesModel.refreshLoad(load);
				tpProject.setEibProjectChanged(true);
			}
		});

		// #3 Value Inc
		butValueInc.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent actionEvent) {
				Load load = getSelectedMacroLoad();
				if (load == null || editedMacro == null)
					return;
				Number v = load.getValue();
				v = LoadDefIface.Helper.valueUp(v, load.getLoadDef());
				load.setValue(v);
				setEditedLoad(load);
				valuesModel.refreshLoad(load);
				tpProject.setEibProjectChanged(true);
			}
		});

	}

	// ////////////////////////////////////////////////////////////
	// Utils
	// ////////////////////////////////////////////////////////////
	private MacroCommand getSelectedMacro() {
		// getSelectedRow gives -1 when nothing is selected.
		int viewRow = macros.getSelectedRow();
		if (viewRow < 0) {
			return null;
		}
		int modelRow = macros.convertRowIndexToModel(viewRow);
		// The row is checked against the array because updateData may have swapped in a different
		// macro array.
		if (modelRow < 0 || macrosModel.data == null || modelRow >= macrosModel.data.length) 
			return null;
		return macrosModel.data[modelRow];
	}
	private LoadDefIface getSelectedLoadDef() {
		int viewRow = loads.getSelectedRow();
		int modelRow = viewRow >= 0 ? loads.convertRowIndexToModel(viewRow) : -1;
		if (modelRow < 0 ) 
			return null;
		// No upper bound check is made here; the row comes from the selection of this same table
		// and model.
		return loadsModel.data.get(modelRow);
	}
	private Load getSelectedMacroLoad() {
		int viewRow = values.getSelectedRow();
		int modelRow = viewRow >= 0 ? values.convertRowIndexToModel(viewRow) : -1;
		if (modelRow < 0 ) 
			return null;
		return valuesModel.data.get(modelRow);
	}

	private void setEditedMacro(MacroCommand macro) {

		// Identity comparison: reselecting the same macro keeps its edit state and both load
		// tables as they are.
		if (macro == this.editedMacro)
			return;
		if (this.editedMacro != null)
			try {
				// The outgoing macro gets stopMacro and then startEditMacro(false) before the
				// field is replaced; the incoming one gets only startEditMacro(false).
				this.editedMacro.stopMacro();
				this.editedMacro.startEditMacro(false);
			} catch (RemoteException ex) {
				log.error("Rmi Error: " + ex.getMessage(), ex);
			}
		this.editedMacro = macro;
		if (this.editedMacro != null)
			try {
				this.editedMacro.startEditMacro(false);
			} catch (RemoteException ex) {
				log.error("Rmi Error: " + ex.getMessage(), ex);
			}
		// editedMacro is already assigned here because both updateData calls read it. Clearing the
		// edited load disables the load buttons until a row is picked in the rebuilt values table.
		setEditedLoad(null);
		loadsModel.updateData();
		valuesModel.updateData();
	}
	private void setEditedLoad(Load load) {
		this.editedLoad = load;
		if (this.editedLoad != null) {
			butLoadDel.setEnabled(true);

			// getValue must be non-null here; the add handler and ValuesTableModel.updateData
			// replace a null value with the minimum. With min 0, max 100 and value 100, Inc is
			// disabled and Dec is enabled.
			if (editedLoad.getValue().doubleValue() >= editedLoad.getLoadDef().getMax().doubleValue()) 
				butValueInc.setEnabled(false);
			else	
				butValueInc.setEnabled(true);

			if (editedLoad.getValue().doubleValue() <= editedLoad.getLoadDef().getMin().doubleValue()) 
				butValueDec.setEnabled(false);
			else	
				butValueDec.setEnabled(true);

			// A delay of 0 disables Dec and keeps Inc; a delay of 60 disables Inc and keeps Dec.
			if (editedLoad.getDelay() > 0d) 
				butDelayDec.setEnabled(true);
			else	
				butDelayDec.setEnabled(false);
			if (editedLoad.getDelay() >= 60d) 
				butDelayInc.setEnabled(false);
			else
				butDelayInc.setEnabled(true);
		} else {
			butLoadDel.setEnabled(false);
			butValueInc.setEnabled(false);
			butValueDec.setEnabled(false);
			butDelayInc.setEnabled(false);
			butDelayDec.setEnabled(false);
		}
		
	}

	public void projectActivated(TPProject project) {
		// A null project is ignored while a main project is open; null is accepted only when no
		// main project exists, and it clears the panel.
		if (OpenProjects.getDefault().getMainProject() != null && project == null) {
			log.debug("project activate call ignored!");
			return; // IGNORE
		}
		if (project != null)
			this.tpProject = project;
		else
			this.tpProject = null;
		// Macros are reloaded first; setEditedMacro(null) then takes the previous macro out of
		// edit mode and empties both load tables.
		this.macrosModel.updateData();
		setEditedMacro(null);
	}

	protected class MacrosTableModel extends DefaultTableModel {
		/**
		 * Array from getMacroButs, or null without a project. It is also null while the superclass
		 * constructor runs, because field initializers run after super(), and getRowCount checks
		 * for that.
		 */
		MacroCommand[] data = null;

		protected MacrosTableModel() {
			super();

			super.addColumn("Macro Name");
		}

		public int getRowCount() {
			return data != null ? data.length : 0;
		}

		/**
		 * Out-of-range rows return placeholder text. Each entry is cast to EibVirtualDevice for
		 * its name, so every macro must also be one.
		 */
		public Object getValueAt(int row, int col) {
			if (data == null || row < 0 || row >= data.length)
				return "Macro Name row#" + row + " col#" + col;
			else
				return " " + ((EibVirtualDevice) data[row]).getDevName();
		}

		public boolean isCellEditable(int row, int columnIndex) {
			return false;
		}

		/**
		 * fireTableDataChanged follows the swap so the table and its sorter re-read every row.
		 */
		protected void updateData() {
			if (tpProject != null)
				data = tpProject.getMacroButs();
			else
				data = null;
			fireTableDataChanged();
		}
	}
	protected class LoadsTableModel extends DefaultTableModel {
		protected ArrayList<LoadDefIface> data = new ArrayList<LoadDefIface>();

		protected LoadsTableModel() {
			super();

			super.addColumn("Load Name");
		}

		public int getRowCount() {
			return data != null ? data.size() : 0;
		}

		public Object getValueAt(int row, int col) {
			if (row < 0 || row >= data.size())
				return "Load Name row#" + row + " col#" + col;
			LoadDefIface ld = data.get(row);
			return " " + ld.getName();
		}

		public boolean isCellEditable(int row, int columnIndex) {
			return false;
		}

		protected void updateData() {
			data.clear();
			// The list is left empty when there is no project or no edited macro.
			if (tpProject == null || editedMacro == null) {
				fireTableDataChanged();
				return;
			}
			Iterator<LoadDefIface> iter = tpProject.getEibProject().getLoadDefs();
			while (iter.hasNext()) {
				LoadDefIface ld =  iter.next();
				try {
					// A definition is listed only when the macro has no load with its id; on a
					// RemoteException the definition is logged and left out.
					if (editedMacro.getLoad(ld.getId()) == null)
						data.add(ld);
				} catch (RemoteException re) {
					log.fatal("Imposible! " + re.getMessage(), re);
				}
			}
			fireTableDataChanged();
		}

		protected void removeLoad(LoadDefIface ld) {
			int index = data.indexOf(ld);
			if (index >= 0) {
				data.remove(index);
				fireTableRowsDeleted(index, index);
			}
		}

		protected void addLoad(LoadDefIface ld) {
			if (data.contains(ld))
				return;
			// The definition is inserted at row 0 and selected through its view index, which fires
			// the listener that enables Add. The values table's sorter is also told that all rows
			// changed.
			data.add(0, ld);
			fireTableRowsInserted(0, 0);
			loads.getSelectionModel().clearSelection();
			int viewRow = loads.convertRowIndexToView(0);
			loads.getSelectionModel().addSelectionInterval(viewRow, viewRow);
			values.getRowSorter().allRowsChanged();
		}

	}
	protected class ValuesTableModel extends DefaultTableModel {
		protected ArrayList<Load> data = new ArrayList<Load>();

		protected ValuesTableModel() {
			super();

			this.addColumn("Load Name");
			this.addColumn("Value");
			this.addColumn("Delay (sec.)");
			
		}

		public int getRowCount() {
			return data != null ? data.size() : 0;
		}

		/**
		 * Column 1 formats the value by the definition's type and column 2 shows the delay as
		 * text; every cell gets a leading space.
		 */
		public Object getValueAt(int row, int col) {
			if (row < 0 || row >= data.size())
				return "Value row#" + row + " col#" + col;
			Load load = data.get(row);
			switch (col) {
				case 0 :
						return " " + load.getLoadDef().getName();
				case 1 :
						return " " + LoadDefIface.Helper.toString(load.getValue(), load.getLoadDef().getType());
				case 2 :
						return " " + load.getDelay();
				default:
					return "";
			}
		}

		public boolean isCellEditable(int row, int columnIndex) {
			return false;
		}

		protected void updateData() {
			data.clear();
			if (tpProject == null || editedMacro == null) {
				fireTableDataChanged();
				return;
			}
			Iterator<LoadDefIface> iter = tpProject.getEibProject().getLoadDefs();
			while (iter.hasNext()) {
				LoadDefIface ld =  iter.next();
				try {
					Load load = editedMacro.getLoad(ld.getId());
					if (load != null) {
						Number val = load.getValue();
						if (val != null) {
							// The stored value is clamped into the definition's range. For
							// example, with min 0 and max 100, 120 becomes 100 and -5 becomes 0; a
							// null value becomes 0.
							if (val.doubleValue() < ld.getMin().doubleValue())
								load.setValue(ld.getMin());
							else if (val.doubleValue() > ld.getMax().doubleValue()) 
								load.setValue(ld.getMax());
						} else 
							load.setValue(ld.getMin());
						// Rows follow the iteration order of the project's load definitions.
						data.add(load);
					}
				} catch (RemoteException re) {
					log.fatal("Imposible! " + re.getMessage(), re);
				}
			}
			fireTableDataChanged();
		}

		protected void removeLoad(Load load) {
			int index = data.indexOf(load);
			if (index >= 0) {
				data.remove(index);
				fireTableRowsDeleted(index, index);
			}
		}

		protected void addLoad(Load load) {
			if (data.contains(load))
				return;
			// The load goes to the top and is selected, which fires the values listener so
			// setEditedLoad updates the buttons for it.
			data.add(0, load);
			fireTableRowsInserted(0, 0);
			values.getSelectionModel().clearSelection();
			int viewRow = values.convertRowIndexToView(0);
			values.getSelectionModel().addSelectionInterval(viewRow, viewRow);
		}
		/**
		 * After the row-update event, allRowsChanged makes the sorter re-sort, since the value or
		 * delay column may be the sort key.
		 */
		protected void refreshLoad(Load load) {
			int index = data.indexOf(load);
			if (index >= 0) {
				fireTableRowsUpdated(index, index);
			}
			values.getRowSorter().allRowsChanged();
		}

	}

}
