/*
 * Provides a Swing panel for editing time schedules per load in the main project. It holds a table
 * of load definitions, three mutually exclusive occurrence toggles (daily, weekly, date), eight
 * editable schedule rows and a table of events already scheduled. The anonymous
 * SchedulePanelHelper owns both tables and the pending schedule data. The panel reads from it with
 * getSchedule(loadId, type, index) and writes back through addSchedule, updateSchedule, saveData
 * and cancelData. Clicking a row's date or value field opens a modal dialog, and its result
 * becomes a Schedule built by scheduleLoad, stored as a modification or an addition, which enables
 * Save and Cancel. Project switches arrive through projectActivated, and load-definition add,
 * modify and remove events are forwarded to the helper.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import com.welrator.cdinnovation.tp.installer.netbeans.project.StateListener;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateManager;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.layout.SchedulePanelLayout;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.layout.VerticalFlowLayout;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.togglebutton.ToggleButton;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.ModalDialogShownException;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.MultiButtonChoiceDialog;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.SetDoubleValueStepwiseDialog;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.SetIntValueStepwiseDialog;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.SetSrSsTimeAndDateDialog;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.WarningDialog;
import com.welrator.eib.EibObj;
import com.welrator.eib.EibObjectsNotifyHandler;
import com.welrator.eib.LoadDefIface;
import com.welrator.eib.Project;
import com.welrator.eib.Schedule;
import com.welrator.eib.SchedulerIface;
import com.welrator.eib.TimeAbs;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.log4j.Logger;
import org.netbeans.api.project.ui.OpenProjects;

public class SchedulePanelNetbeans extends javax.swing.JPanel implements StateListener, EibObjectsNotifyHandler {
	/**
	 * Shared by the static ResourceString lookup and by all instance code for debug and error
	 * output.
	 */
	protected static final Logger log = Logger.getLogger(SchedulePanelNetbeans.class);
	
	private static final long serialVersionUID = 1354530904277971131L;
	/**
	 * Looks up the view's Bundle properties by base name on each call; the result is used only by
	 * ResourceString.
	 */
	protected static ResourceBundle getResources() {
		return ResourceBundle.getBundle("com.welrator.cdinnovation.tp.installer.netbeans.eib.view.Bundle");
	}
	/**
	 * Returns the localized text for key. When the key is absent or its value is not a String, it
	 * logs an error and returns the key wrapped in braces, so a missing key "save" yields "{save}"
	 * instead of an exception reaching the caller.
	 */
	protected static String ResourceString(String key) {
		try {
			return getResources().getString(key);
		} catch (MissingResourceException mre) {
			log.error("Key='" + key + "' is missing in resource bundle!");
		} catch (ClassCastException cce) {
			log.error("Key='" + key + "' cannot be casted to String!", cce);
		}
		return "{" + key + "}";
	}

	
	/**
	 * Created in initTables and null before that, so every use of helper in init and
	 * projectActivated depends on initTables having run first.
	 */
	protected SchedulePanelHelper helper = null;
	/**
	 * Occurrence code passed as the type argument of helper.getSchedule: 1 for date, 2 for daily,
	 * 3 for weekly, set by the toggle listeners. It starts at 2 to match daily being the toggle
	 * selected at construction.
	 */
	protected int currentScheduledLoadsType = 2;
	/**
	 * The three toggles behave as one radio group because each one's listener deselects the other
	 * two when it becomes selected.
	 */
	protected ToggleButton daily = new ToggleButton("Daily", null, null, true), weekly = new ToggleButton("Weekly", null, null, false), date = new ToggleButton("Date", null, null, false);
	protected JLabel minuteLabel = new JLabel("Minute:"), hourLabel = new JLabel("Hour:"),
		dayLabel = new JLabel("Day:"), monthLabel = new JLabel("Month:"), yearLabel = new JLabel("Year:"), valueLabel = new JLabel("Value");
	/**
	 * Shows validation messages in bold red; most actions clear it before doing anything else.
	 */
	protected JLabel dateInputErrorLabel = new JLabel("");
	/**
	 * Number of editable schedule rows. Row i pairs checkDateValues[i], dates[i] and values[i],
	 * and i is also the schedule index handed to the helper and to the Schedule constructor.
	 */
	protected static final int NUM_EVENTS = 8;
	/**
	 * These three parallel arrays stay null until init allocates them with NUM_EVENTS entries
	 * each.
	 */
	protected Checkbox[] checkDateValues = null;
	protected JTextField[] dates = null;
	protected JTextField[] values = null;
	/**
	 * Save and Cancel start disabled, are enabled by any edit made through a row, and are disabled
	 * again after either one runs.
	 */
	protected JButton saveTriggersButton = new JButton(" SAVE ");
	protected JButton cancelButton = new JButton(" CANCEL ");
	protected JLabel startDataTimeLabel = new JLabel("     Scheduled Time");
	/**
	 * Texts swapped into startDataTimeLabel: the date occurrence shows date and time, while daily
	 * and weekly show time only.
	 */
	protected static final String STARTING_DATE_TIME_TEXT = "     Scheduled Date & Time", STARTING_TIME_TEXT = "     Scheduled Time";
	/**
	 * Project being edited, possibly null when no main project is open; it is replaced only in
	 * projectActivated.
	 */
	protected TPProject tpProject;
	protected TimeZone timeZone = TimeZone.getDefault();
	
	public static final Font TABLE_FONT = new Font("Arial", Font.PLAIN, 11);
	
	/**
	 * Registers for project state changes, takes the main project cast to TPProject, builds the
	 * components, and then activates that project. Activation must come last because it uses
	 * helper and the row arrays created in init.
	 */
	public SchedulePanelNetbeans() {
		StateManager.getDefault().addStateListener(this);
		tpProject = (TPProject)OpenProjects.getDefault().getMainProject();
		
		setLayout(new SchedulePanelLayout());
		init();
		
		projectActivated(tpProject);
	}
	
	private void init() {
		// The row arrays must exist before initActions, which attaches a listener to every
		// element.
		checkDateValues = new Checkbox[NUM_EVENTS];
		dates = new JTextField[NUM_EVENTS];
		values = new JTextField[NUM_EVENTS];
		for (int i=0; i<NUM_EVENTS; i++) {
			checkDateValues[i] = new Checkbox("");
			dates[i] = new JTextField(30);
			values[i] = new JTextField("", 10);
		}
		
		// initTables has to run before the layout code below, which places
		// helper.getLoadDefTable() and helper.getTriggersTable().
		initTables();
		initActions();
		
		dateInputErrorLabel.setFont(new Font("Arial", Font.BOLD, 14));
		dateInputErrorLabel.setForeground(Color.RED);
		
		JPanel middleSchedulingPanel = new JPanel(new BorderLayout());
		
		/**
		 * Daily, Weekly, Date
		 */
		JPanel dayWeekDatePanel = new JPanel(new VerticalFlowLayout());
		
		/**
		 *  Loads table
		 */
		JPanel middleTasksPanel = new JPanel(new BorderLayout());
		JLabel lab = new JLabel("Loads");
		lab.setFont(new Font("Arial", Font.BOLD, 14));
		middleTasksPanel.add(lab, BorderLayout.NORTH);
		// Selecting a load in this table reaches onLoadDefSelected in initTables, which refills
		// the schedule rows.
		middleTasksPanel.add(helper.getLoadDefTable(), BorderLayout.CENTER);
		
		lab = new JLabel("Occurrence");
		lab.setFont(new Font("Arial", Font.BOLD, 14));
		dayWeekDatePanel.add(lab);
		
		daily.setFont(new Font("Arial", Font.PLAIN, 16));
		weekly.setFont(new Font("Arial", Font.PLAIN, 16));
		date.setFont(new Font("Arial", Font.PLAIN, 16));
		dayWeekDatePanel.add(daily);
		dayWeekDatePanel.add(weekly);
		dayWeekDatePanel.add(date);
		
		JPanel datePanel = new JPanel(new VerticalFlowLayout());
		
		JPanel dateInputPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
		JPanel datePanelDateCol = new JPanel(new VerticalFlowLayout());
		JPanel datePanelValueCol = new JPanel(new VerticalFlowLayout(2));
		
		
		startDataTimeLabel.setFont(new Font("Arial", Font.BOLD, 14));
		datePanelDateCol.add(startDataTimeLabel);
		// Each row puts its enable checkbox beside its date field; the value fields go in a
		// separate column below, aligned by the same index.
		for (int i=0; i<NUM_EVENTS; i++) {
			JPanel checkBoxPanel = new JPanel();
			checkBoxPanel.add(checkDateValues[i]);
			checkBoxPanel.add(dates[i]);
			datePanelDateCol.add(checkBoxPanel);
		}
		
		valueLabel.setFont(new Font("Arial", Font.BOLD, 14));
		datePanelValueCol.add(valueLabel);
		for (int i=0; i<NUM_EVENTS; i++) {
			JPanel valuePanel = new JPanel();
			valuePanel.add(values[i]);
			datePanelValueCol.add(valuePanel);
		}
		
		dateInputPanel.add(datePanelDateCol);
		dateInputPanel.add(datePanelValueCol);
		
		datePanel.add(dateInputPanel);
		datePanel.add(dateInputErrorLabel);
		
		// Occurrence toggles go on the left, the loads table in the middle, and the schedule rows
		// with the error label on the right.
		middleSchedulingPanel.add(dayWeekDatePanel, BorderLayout.WEST);
		middleSchedulingPanel.add(middleTasksPanel, BorderLayout.CENTER);
		middleSchedulingPanel.add(datePanel, BorderLayout.EAST);
		
		
		/**
		 *  Top: Page Title, Save and Cancel Buttons Panel
		 */
		JPanel topButtonMenuPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 10, 0));
		JLabel header = new JLabel("Set Schedule                      ");
		header.setFont(new Font("Arial", Font.BOLD, 18));
		topButtonMenuPanel.add(header);
		saveTriggersButton.setFont(new Font("Arial", Font.PLAIN, 14));
		cancelButton.setFont(new Font("Arial", Font.PLAIN, 14));
		topButtonMenuPanel.add(saveTriggersButton);
		topButtonMenuPanel.add(cancelButton);
		// Nothing has been edited yet, so there is nothing to save or cancel.
		saveTriggersButton.setEnabled(false);
		cancelButton.setEnabled(false);
		
		/** Bottom Panel
		 */
		JPanel bottomScheduledTrigesPanel = new JPanel(new BorderLayout());
		bottomScheduledTrigesPanel.add(new JLabel("Already Scheduled Events:"), BorderLayout.NORTH);

		JPanel triggersPanel = new JPanel(new BorderLayout());
		triggersPanel.setSize(new Dimension(640, 150));
		
		triggersPanel.add(helper.getTriggersTable(), BorderLayout.CENTER);
		
		bottomScheduledTrigesPanel.add(triggersPanel, BorderLayout.CENTER);
		
		// Header with buttons, then the editing area, then the scheduled events table; their
		// placement is left to SchedulePanelLayout.
		add(topButtonMenuPanel);
		add(middleSchedulingPanel);
		add(bottomScheduledTrigesPanel);
		
	}
    
    /**
     * StateListener callback for a project switch. A null project is ignored while a main project
     * is still open. Otherwise the panel detaches from the previous project's EibProject, stores
     * the new project, hands its EibProject to the helper (or null), attaches for notifications
     * and resets all inputs.
     */
    public void projectActivated(TPProject project) {
		log.debug("project activated called with tpProject="+tpProject);
        if (OpenProjects.getDefault().getMainProject() != null && project == null) {
            log.debug("project activate call ignored!");
            return;
        }
		
    	// Detaching before attaching keeps this panel registered with one project at a time, since
    	// attaching happens only in this method.
    	if (tpProject != null) {
    		tpProject.getEibProject().detachNotifyHandler(this);
    	}
		tpProject = project;
		if (project != null) {
			helper.setSchedulerIface(project.getEibProject());
	    	project.getEibProject().attachNotifyHandler(this, null);
		} else {
			helper.setSchedulerIface((SchedulerIface)null);
		}
    	resetComponentValues();
	}

	/**
	 * Clears the error text, deselects both tables, selects the daily toggle and blanks every row.
	 * Pending edits held by the helper are not discarded here; the cancel action calls cancelData
	 * first for that.
	 */
	public void resetComponentValues() {
    	dateInputErrorLabel.setText("");
    	helper.getLoadDefTable().deselectAll();
    	helper.getTriggersTable().deselectAll();
    	weekly.setSelected(false);
        daily.setSelected(true);
		date.setSelected(false);
        for (int i=0; i<NUM_EVENTS; i++) {
			checkDateValues[i].setState(false);
			dates[i].setText("");
			values[i].setText("");
        }
	}
	
	private void initTables() {
		// The helper subclass reacts only to load selection, reloading the rows for that load and
		// the current occurrence; selecting a scheduled event does nothing.
		helper = new SchedulePanelHelper() {
			public void onLoadDefSelected(LoadDefIface selected) {
				resetScheduledEvents();
			}
			public void onTriggerSelected(SchedulePanelHelper.ScheduleData selected) {}
		};
	}
	
	/**
	 * Keeps the row index each listener was created for, so the single loop in initActions gives
	 * every row its own listener bound to its own slot.
	 */
	private abstract class IndexedItemListener implements ItemListener {
		int index;
		IndexedItemListener(int index) {this.index=index;}
		public abstract void itemStateChanged(ItemEvent e);
	}
	/**
	 * Same index-carrying pattern for the mouse listeners on the date and value fields.
	 */
	private abstract class IndexedMouseAdapter extends MouseAdapter {
		int index;
		IndexedMouseAdapter(int index) {this.index=index;}
	}
	private void initActions() {
		
		// On selection, switches to code 2 with the time-only label, deselects the other toggles
		// and reloads the rows. A deselection event only clears the error text.
		daily.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				dateInputErrorLabel.setText("");
				
				if (e.getStateChange() == ItemEvent.SELECTED) {
					currentScheduledLoadsType = 2;
					startDataTimeLabel.setText(STARTING_TIME_TEXT);
					weekly.setSelected(false);
					date.setSelected(false);
					
					resetScheduledEvents();
				}
			}
		});
		
		// Weekly counterpart of the daily listener, using code 3.
		weekly.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				dateInputErrorLabel.setText("");
				
				if (e.getStateChange() == ItemEvent.SELECTED) {
					currentScheduledLoadsType = 3;
					startDataTimeLabel.setText(STARTING_TIME_TEXT);
					date.setSelected(false);
					daily.setSelected(false);
					
					resetScheduledEvents();
				}
			}
		});
		
		// Date counterpart, using code 1 and the date-and-time label.
		date.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				dateInputErrorLabel.setText("");
				
				if (e.getStateChange() == ItemEvent.SELECTED) {
					currentScheduledLoadsType = 1;
					startDataTimeLabel.setText(STARTING_DATE_TIME_TEXT);
					weekly.setSelected(false);
					daily.setSelected(false);

					resetScheduledEvents();
				}
			}
		});
		
		// Commits the helper's pending schedule changes, disables both buttons and flags the
		// project's EIB data as changed.
		saveTriggersButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dateInputErrorLabel.setText("");
				
				helper.saveData();
				saveTriggersButton.setEnabled(false);
				cancelButton.setEnabled(false);
        		tpProject.setEibProjectChanged(true);
			}
		});
		
		// Discards pending changes in the helper and then resets the view. That also deselects the
		// load table, so the rows stay blank until a load is picked again.
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				log.debug("reseting everything...");
				helper.cancelData();
				dateInputErrorLabel.setText("");
				resetComponentValues();
				saveTriggersButton.setEnabled(false);
				cancelButton.setEnabled(false);
			}
		});

		for (int i=0; i<NUM_EVENTS; i++) {
			// Acts only when a load is selected and a schedule exists in this slot for the current
			// occurrence. It sets that schedule's enabled flag to the new checkbox state, passes
			// it to updateSchedule and enables Save/Cancel. Ticking an empty row changes no data.
			checkDateValues[i].addItemListener(new IndexedItemListener(i) {
				public void itemStateChanged(ItemEvent e) {
					if (log.isDebugEnabled())
						log.debug("Checkbox["+index+"] itemStateChangeEvent="+e.getStateChange());
					LoadDefIface selectedLoadDef = helper.getSelectedLoadDef();
					// An AWT ItemEvent's state change is always SELECTED or DESELECTED, so in
					// effect only the selected load is tested here.
					if ((e.getStateChange() == ItemEvent.SELECTED ||
						 e.getStateChange() == ItemEvent.DESELECTED) &&
						selectedLoadDef != null)
					{
						if (log.isDebugEnabled())
							log.debug("Enabling/Disabling index "+index+" loadDef:"+selectedLoadDef.getName());
						SchedulePanelHelper.ScheduleData sd = helper.getSchedule(selectedLoadDef.getId(), currentScheduledLoadsType, index);
						if (sd != null) {
							sd.getSchedule().setEnabled(e.getStateChange() == ItemEvent.SELECTED);
							cancelButton.setEnabled(true);
							saveTriggersButton.setEnabled(true);
							helper.updateSchedule(sd);
						} else {
							if (log.isDebugEnabled())
								log.debug("unable to unable/disable scheduled Load!");
						}
					}
				}
			});
			// A press inside the row's date field opens the date/time dialog for that slot, but
			// only after validateOccurenceInput has confirmed a load and an occurrence.
			dates[i].addMouseListener(new IndexedMouseAdapter(i) {
				public void mousePressed(MouseEvent e) {
					if (dates[index].getComponentAt(e.getX(), e.getY()) != null && validateOccurenceInput()) {
						processDateChangeEvent(index, checkDateValues[index], dates[index], values[index]);
					}
				}
			});
			// Opening the value dialog also requires a project, because scheduleLoad returns null
			// without one.
			values[i].addMouseListener(new IndexedMouseAdapter(i) {
				public void mousePressed(MouseEvent e) {
					if (values[index].getComponentAt(e.getX(), e.getY()) != null && tpProject != null && validateOccurenceInput()) {
						processValueChangeEvent(index, checkDateValues[index], dates[index], values[index]);
					}
				}
			});
		}
	}

	/**
	 * Blanks all rows and, if a load is selected, refills them from the helper for that load and
	 * the current occurrence. With no load selected the rows stay empty and the value label keeps
	 * its previous text.
	 */
	private void resetScheduledEvents() {
		for (int i=0; i<NUM_EVENTS; i++) {
			checkDateValues[i].setState(false);
			dates[i].setText("");
			values[i].setText("");
		}
		
		LoadDefIface selectedLoadDef = helper.getSelectedLoadDef();
		if (selectedLoadDef == null) return;
		
		// Load type 3 is shown with a percent heading; processValueChangeEvent also gives this
		// type the "Set Value (%)" dialog.
		switch (selectedLoadDef.getType()) {
			case 3:
				valueLabel.setText("Value(%)");
				break;
			default:
				valueLabel.setText("Value");
		}
		
		// Slots with no schedule, or with one marked deleted, stay blank.
		for (int i=0; i<NUM_EVENTS; i++) {
			SchedulePanelHelper.ScheduleData sd = helper.getSchedule(selectedLoadDef.getId(), currentScheduledLoadsType, i);
			if (sd != null && !sd.deleted) {
				Schedule sh = sd.getSchedule();
				checkDateValues[i].setEnabled(true);
				values[i].setText(sh.getDisplayValue());
				checkDateValues[i].setState(sh.getEnabled());
				
				// date schedules also show the date, the others only time and days
				if (sh.getType() == Schedule.TYPE_DATE) {
					dates[i].setText(sh.getDisplayDate() + " " + sh.getDisplayTime() + " " + sh.getDisplayDays());
				} else {
					dates[i].setText(sh.getDisplayTime() + " " + sh.getDisplayDays());
				}
			}
		}
	}

	/**
	 * Returns true only when a load is selected and at least one occurrence toggle is on.
	 * Otherwise it writes the reason into the error label and returns false.
	 */
	private boolean validateOccurenceInput() {
		dateInputErrorLabel.setText("");
		LoadDefIface selectedLoadDef = helper.getSelectedLoadDef();
		if (selectedLoadDef == null) {
			dateInputErrorLabel.setText("Please select a load!");
			return false;
		}
		if (daily.isSelected() | date.isSelected() | weekly.isSelected())
			return true;
		else {
			dateInputErrorLabel.setText("Please select the occurrence!");
			return false;
		}
	}
	
	/**
	 * Edits the date/time of one slot through a modal dialog. Its starting values come from the
	 * slot's existing, non-deleted schedule, or else from now, the row checkbox, a sunrise/sunset
	 * setting of 0 and the load's minimum. For example, an empty row with load minimum 0 and the
	 * box unchecked opens at the current time; OK then stores a disabled schedule with value 0.
	 */
	private void processDateChangeEvent(int loadIndex, Checkbox checkDateValueComp, JTextField dateComp, JTextField valueComp) {
		LoadDefIface selectedLoadDef = helper.getSelectedLoadDef();
		if (selectedLoadDef == null)
			return;
		SchedulePanelHelper.ScheduleData sd = helper.getSchedule(selectedLoadDef.getId(), currentScheduledLoadsType, loadIndex);
		Schedule sh = sd != null && !sd.isDeleted() ? sd.getSchedule() : null;
		TimeAbs time = sh != null ? sh.getTimeAbs() : null;
		if (time == null)
			time = new TimeAbs(Calendar.getInstance());

		// Enabled state and value are carried over so that changing only the time keeps them.
		boolean enabled          = sh != null ? sh.getEnabled() : checkDateValueComp.getState();
		int     timeRelatedToSrSs = sh != null ? sh.getRelatedToSrSs() : 0;
		Number  loadValue        = sh != null ? sh.getValue() : selectedLoadDef.getMin();
		
		// Weekday bits are carried over only from weekly schedules (TYPE_WEEKLY); all other types start
		// with 0.
		int     weekdays          = sh != null && sh.getType() == Schedule.TYPE_WEEKLY ?
			(sh.getWeekdays()) : 0;
        
        try {
			// This call differs from the daily/weekly one only in its title, its prompt, the first
			// flag (true here, false there) and the flag passed as false here but as
			// weekly.isSelected() there.
			if (date.isSelected()) {
                SetSrSsTimeAndDateDialog setTimeAndDateDialog = new SetSrSsTimeAndDateDialog(
                    new Font("Arial", Font.PLAIN, 18),
                    Utils.getTopLevelParent(this),
                    "Starting Date&Time for this Job",
					"Date(dd.mm.yyy)/Time(hh:mm)",
                    true, true, false, time, timeRelatedToSrSs, false, weekdays);
                if (setTimeAndDateDialog.okPressed()) {
					// scheduleLoad takes the type from the toggles. An existing slot entry
					// receives the result as its modification with the deleted mark cleared, while
					// a new slot is added to the helper.
					sh = scheduleLoad(selectedLoadDef, loadIndex, enabled, setTimeAndDateDialog.getSelectedDate(), loadValue, setTimeAndDateDialog.getSelectedTimeRelatedToSrSs(), setTimeAndDateDialog.getSelectedWeekdays());
					if (sd != null) {
						sd.modified = sh;
						sd.deleted = false;
						helper.updateSchedule(sd);
					} else {
						helper.addSchedule(sh);
					}
					dateComp.setText((sh.getDisplayDate() + " " + sh.getDisplayTime() + " " + sh.getDisplayDays()));
					valueComp.setText(sh.getDisplayValue());
					checkDateValueComp.setState(enabled);
                } else if (setTimeAndDateDialog.clearPressed()) {
					dateComp.setText("");
					valueComp.setText("");
					checkDateValueComp.setState(false);
					if (sd != null) {
						sd.deleted = true;
						helper.updateSchedule(sd);
					}
                }
                // Enabled even when the dialog was closed without OK or Clear.
                cancelButton.setEnabled(true);
                saveTriggersButton.setEnabled(true);
            } else if (weekly.isSelected() || daily.isSelected() ) {
                SetSrSsTimeAndDateDialog setTimeAndDateDialog = new SetSrSsTimeAndDateDialog(
                    new Font("Arial", Font.PLAIN, 18),
                    Utils.getTopLevelParent(this),
					"Scheduled Time for this Job",
					"Time(hh:mm)",
					false, true, false, time, 
                    timeRelatedToSrSs, weekly.isSelected(), weekdays);
                if (setTimeAndDateDialog.okPressed()) {
					sh = scheduleLoad(selectedLoadDef, loadIndex, enabled, setTimeAndDateDialog.getSelectedDate(), loadValue, setTimeAndDateDialog.getSelectedTimeRelatedToSrSs(), setTimeAndDateDialog.getSelectedWeekdays());
					if (sd != null) {
						sd.modified = sh;
						sd.deleted = false;
						helper.updateSchedule(sd);
					} else {
						helper.addSchedule(sh);
					}
					dateComp.setText((sh.getDisplayTime() + " " + sh.getDisplayDays()));
					valueComp.setText(sh.getDisplayValue());
					checkDateValueComp.setState(enabled);
                } else if (setTimeAndDateDialog.clearPressed()) {
					dateComp.setText("");
					valueComp.setText("");
					checkDateValueComp.setState(false);
					if (sd != null) {
						sd.deleted = true;
						helper.updateSchedule(sd);
					}
                }
                // In the daily/weekly branch, as in the date branch, Save and Cancel are enabled
                // after the dialog closes, whether OK, Clear or neither was pressed.
                cancelButton.setEnabled(true);
                saveTriggersButton.setEnabled(true);
            } else {
				new WarningDialog(new Font("Arial", Font.PLAIN, 16), Utils.getTopLevelParent(this), "WARNING!", "Please select the occurrence first!");
			}
        }
        catch (ModalDialogShownException mdse) {
        }
	}

	/**
	 * Edits the value of one slot, allowed only once the row shows a date/time. The load type
	 * picks the dialog, and OK builds a new Schedule that keeps the slot's time, enabled flag,
	 * sunrise/sunset setting and weekly weekdays.
	 */
	private void processValueChangeEvent(int loadIndex, Checkbox checkDateValueComp, JTextField dateComp, JTextField valueComp) {
		// A blank date field means the slot has no time yet, so the error label asks for one
		// instead of opening a dialog.
		if (dateComp.getText() != null && dateComp.getText().trim().length() != 0) {
			LoadDefIface selectedLoadDef = helper.getSelectedLoadDef();
			// The caller ran validateOccurenceInput just before, so a load is selected here.
			SchedulePanelHelper.ScheduleData sd = helper.getSchedule(selectedLoadDef.getId(), currentScheduledLoadsType, loadIndex);
			Schedule schedule = sd != null && !sd.isDeleted() ? sd.getSchedule() : null;
			TimeAbs time = schedule != null ? schedule.getTimeAbs() : null;
			if (time == null)
				time = new TimeAbs(Calendar.getInstance());
			
			boolean enabled          = schedule != null ? schedule.getEnabled() : checkDateValueComp.getState();
			int     timeRelatedToSrSs = schedule != null ? schedule.getRelatedToSrSs() : 0;
			Number  loadValue        = schedule != null ? schedule.getValue() : selectedLoadDef.getMin();
 			int     weekdays          = schedule != null && schedule.getType() == Schedule.TYPE_WEEKLY ?
				(schedule.getWeekdays()) : 0;

			// Stored value, or the load minimum for a new slot, which the stepwise dialogs receive
			// as their start value.
			Number initialValue = schedule != null ? schedule.getValue() : selectedLoadDef.getMin();
			Schedule newscheduledLoad = null;
			try {
				Font dlgFont = new Font("Arial", Font.PLAIN, 20);
				Frame parent = Utils.getTopLevelParent(this);
                Number value = schedule != null ? schedule.getValue() : selectedLoadDef.getMin();
                // Each load type has its own dialog. Two-choice types show a pair of labels and
                // store the chosen item as the value; numeric types use a stepwise dialog bounded
                // by the load's min, max and step.
                switch (selectedLoadDef.getType()) {
                    case 1:
                    {
                        MultiButtonChoiceDialog multiButtonChoiceDialog = new MultiButtonChoiceDialog(dlgFont, parent,
                                "Set Load Value", "Set Load Value", new String[] {"OFF", "ON"}, value.intValue());
                        if (multiButtonChoiceDialog.okPressed()) {
                            value = multiButtonChoiceDialog.getSelectedItem();
							newscheduledLoad = scheduleLoad(selectedLoadDef, loadIndex, enabled, time, value, timeRelatedToSrSs, weekdays);
							valueComp.setText(newscheduledLoad.getDisplayValue());
								
						}
                    }
                    break;
                    // Types 3 and 8 share the percent stepwise dialog.
                    case 3:
                    case 8:
                    {
						// whole-numbered steps use the integer dialog
						if (selectedLoadDef.getStep() instanceof Double &&
							 ((Double)selectedLoadDef.getStep()).intValue() == ((Double)selectedLoadDef.getStep()).doubleValue())
						{
                            // For example, a step of 1.0 gives intValue 1 equal to 1.0, so this
                            // integer dialog runs with min, max and step truncated to int. A step
                            // of 0.5 gives 0 against 0.5, and a step that is not a Double at all
                            // also fails the test, so both go to the double dialog.
                            SetIntValueStepwiseDialog setNumValueStepwiseDialog = new SetIntValueStepwiseDialog(
                                new Font("Arial", Font.PLAIN, 16),
                                Utils.getTopLevelParent(this), "Set Value (%)", "Set Value (%)",
                                initialValue.intValue(), selectedLoadDef.getMin().intValue(), selectedLoadDef.getMax().intValue(), selectedLoadDef.getStep().intValue());
                            if (setNumValueStepwiseDialog.okPressed()) {
								newscheduledLoad = scheduleLoad(selectedLoadDef, loadIndex, enabled, time, new Integer(setNumValueStepwiseDialog.getSelectedValue()), timeRelatedToSrSs, weekdays);
								valueComp.setText(newscheduledLoad.getDisplayValue());
							}
                        }
                        else
                        {
                            // The "#####0.0" format always shows one decimal, so 3 is displayed as
                            // 3.0 and 22.5 as 22.5.
                            SetDoubleValueStepwiseDialog setDoubleValueStepwiseDialog = new SetDoubleValueStepwiseDialog(
                                new DecimalFormat("#####0.0"), new Font("Arial", Font.PLAIN, 12),
                                Utils.getTopLevelParent(this), "Set Value (%)", "Set Value (%)",
                                initialValue.doubleValue(), selectedLoadDef.getMin().doubleValue(), selectedLoadDef.getMax().doubleValue(), selectedLoadDef.getStep().doubleValue());
                            if (setDoubleValueStepwiseDialog.okPressed()) {
								newscheduledLoad = scheduleLoad(selectedLoadDef, loadIndex, enabled, time, new Double(setDoubleValueStepwiseDialog.getSelectedValue()), timeRelatedToSrSs, weekdays);
								valueComp.setText(newscheduledLoad.getDisplayValue());
							}
                        }
                    }
                    break;
                    // Types 2, 5, 6, 7 and 9 to 13 differ only in their two labels. Some pairs
                    // list the same words in opposite order, such as 6 with Close/Open and 9 with
                    // Open/Close.
                    case 2:
                    {
                        MultiButtonChoiceDialog multiButtonChoiceDialog = new MultiButtonChoiceDialog(dlgFont, parent,
                                "Set Load Value", "Set Load Value", new String[] {"Down", "Up"}, value.intValue());
                        if (multiButtonChoiceDialog.okPressed()) {
                            value = multiButtonChoiceDialog.getSelectedItem();
							newscheduledLoad = scheduleLoad(selectedLoadDef, loadIndex, enabled, time, value, timeRelatedToSrSs, weekdays);
							valueComp.setText(newscheduledLoad.getDisplayValue());
                        }
                    }
                    break;
                    case 5:
                    {
                        MultiButtonChoiceDialog multiButtonChoiceDialog = new MultiButtonChoiceDialog(dlgFont, parent,
                                "Set Load Value", "Set Load Value", new String[] {"Stop", "Start"}, value.intValue());
                        if (multiButtonChoiceDialog.okPressed()) {
                            value = multiButtonChoiceDialog.getSelectedItem();
                            newscheduledLoad = scheduleLoad(selectedLoadDef, loadIndex, enabled, time, value, timeRelatedToSrSs, weekdays);
							valueComp.setText(newscheduledLoad.getDisplayValue());
                        }
                    }
                    break;
                    case 6:
                    {
                        MultiButtonChoiceDialog multiButtonChoiceDialog = new MultiButtonChoiceDialog(dlgFont, parent,
                                "Set Load Value", "Set Load Value", new String[] {"Close", "Open"}, value.intValue());
                        if (multiButtonChoiceDialog.okPressed()) {
                            value = multiButtonChoiceDialog.getSelectedItem();
							newscheduledLoad = scheduleLoad(selectedLoadDef, loadIndex, enabled, time, value, timeRelatedToSrSs, weekdays);
							valueComp.setText(newscheduledLoad.getDisplayValue());
                        }
                    }
                    break;
					
                    case 7:
                    {
                        MultiButtonChoiceDialog multiButtonChoiceDialog = new MultiButtonChoiceDialog(dlgFont, parent,
                                "Set Load Value", "Set Load Value", new String[] {"Disable", "Enable"}, value.intValue());
                        if (multiButtonChoiceDialog.okPressed()) {
                            value = multiButtonChoiceDialog.getSelectedItem();
							newscheduledLoad = scheduleLoad(selectedLoadDef, loadIndex, enabled, time, value, timeRelatedToSrSs, weekdays);
							valueComp.setText(newscheduledLoad.getDisplayValue());
                        }
                    }
                    break;
					
                    case 9:
                    {
                        MultiButtonChoiceDialog multiButtonChoiceDialog = new MultiButtonChoiceDialog(dlgFont, parent,
                                "Set Load Value", "Set Load Value", new String[] {"Open", "Close"}, value.intValue());
                        if (multiButtonChoiceDialog.okPressed()) {
                            value = multiButtonChoiceDialog.getSelectedItem();
							newscheduledLoad = scheduleLoad(selectedLoadDef, loadIndex, enabled, time, value, timeRelatedToSrSs, weekdays);
							valueComp.setText(newscheduledLoad.getDisplayValue());
                        }
                    }
                    break;
                    case 10:
                    {
                        MultiButtonChoiceDialog multiButtonChoiceDialog = new MultiButtonChoiceDialog(dlgFont, parent,
                                "Set Load Value", "Set Load Value", new String[] {"Start", "Stop"}, value.intValue());
                        if (multiButtonChoiceDialog.okPressed()) {
                            value = multiButtonChoiceDialog.getSelectedItem();
							newscheduledLoad = scheduleLoad(selectedLoadDef, loadIndex, enabled, time, value, timeRelatedToSrSs, weekdays);
							valueComp.setText(newscheduledLoad.getDisplayValue());
                        }
                    }
                    break;
                    case 11:
                    {
                        MultiButtonChoiceDialog multiButtonChoiceDialog = new MultiButtonChoiceDialog(dlgFont, parent,
                                "Set Load Value", "Set Load Value", new String[] {"Enable", "Disable"}, value.intValue());
                        if (multiButtonChoiceDialog.okPressed()) {
                            value = multiButtonChoiceDialog.getSelectedItem();
							newscheduledLoad = scheduleLoad(selectedLoadDef, loadIndex, enabled, time, value, timeRelatedToSrSs, weekdays);
							valueComp.setText(newscheduledLoad.getDisplayValue());
                        }
                    }
                    break;
                    case 12:
                    {
                        MultiButtonChoiceDialog multiButtonChoiceDialog = new MultiButtonChoiceDialog(dlgFont, parent,
                                "Set Load Value", "Set Load Value", new String[] {"Up", "Down"}, value.intValue());
                        if (multiButtonChoiceDialog.okPressed()) {
                            value = multiButtonChoiceDialog.getSelectedItem();
							newscheduledLoad = scheduleLoad(selectedLoadDef, loadIndex, enabled, time, value, timeRelatedToSrSs, weekdays);
							valueComp.setText(newscheduledLoad.getDisplayValue());
                        }
                    }
                    break;
                    case 13:
                    {
                        MultiButtonChoiceDialog multiButtonChoiceDialog = new MultiButtonChoiceDialog(dlgFont, parent,
                                "Set Load Value", "Set Load Value", new String[] {"ON", "OFF"}, value.intValue());
                        if (multiButtonChoiceDialog.okPressed()) {
                            value = multiButtonChoiceDialog.getSelectedItem();
							newscheduledLoad = scheduleLoad(selectedLoadDef, loadIndex, enabled, time, value, timeRelatedToSrSs, weekdays);
							valueComp.setText(newscheduledLoad.getDisplayValue());
                        }
                    }
                    break;
                    // Type 100 uses the same integer-or-double choice as the percent types, but
                    // with plain "Set Value" titles.
                    case 100:
                    {
						if (selectedLoadDef.getStep() instanceof Double &&
							 ((Double)selectedLoadDef.getStep()).intValue() == ((Double)selectedLoadDef.getStep()).doubleValue())
						{
                            SetIntValueStepwiseDialog setNumValueStepwiseDialog = new SetIntValueStepwiseDialog(
                                new Font("Arial", Font.PLAIN, 16),
                                Utils.getTopLevelParent(this), "Set Value", "Set Value",
                                initialValue.intValue(), selectedLoadDef.getMin().intValue(),
                                selectedLoadDef.getMax().intValue(), selectedLoadDef.getStep().intValue());
                            if (setNumValueStepwiseDialog.okPressed()) {
								newscheduledLoad = scheduleLoad(selectedLoadDef, loadIndex, enabled, time, new Integer(setNumValueStepwiseDialog.getSelectedValue()), timeRelatedToSrSs, weekdays);
								valueComp.setText(newscheduledLoad.getDisplayValue());
                            }
                        }
                        else
                        {
                            SetDoubleValueStepwiseDialog setDoubleValueStepwiseDialog = new SetDoubleValueStepwiseDialog(
                                new DecimalFormat("#####0.0"), new Font("Arial", Font.PLAIN, 16),
                                Utils.getTopLevelParent(this), "Set Value", "Set Value",
                                initialValue.doubleValue(), selectedLoadDef.getMin().doubleValue(),
                                selectedLoadDef.getMax().doubleValue(), selectedLoadDef.getStep().doubleValue());
                            if (setDoubleValueStepwiseDialog.okPressed())  {
								newscheduledLoad = scheduleLoad(selectedLoadDef, loadIndex, enabled, time, new Double(setDoubleValueStepwiseDialog.getSelectedValue()), timeRelatedToSrSs, weekdays);
								valueComp.setText(newscheduledLoad.getDisplayValue());
                            }
						}
					}	
                    break;
                    // Type 4 uses the same choice with temperature titles.
                    case 4:
                    {
						if (selectedLoadDef.getStep() instanceof Double &&
							 ((Double)selectedLoadDef.getStep()).intValue() == ((Double)selectedLoadDef.getStep()).doubleValue())
						{
                            SetIntValueStepwiseDialog setNumValueStepwiseDialog = new SetIntValueStepwiseDialog(
                                new Font("Arial", Font.PLAIN, 16),
                                Utils.getTopLevelParent(this), "Set Temperature", "Temp (Deg. C)",
                                initialValue.intValue(), selectedLoadDef.getMin().intValue(),
                                selectedLoadDef.getMax().intValue(), selectedLoadDef.getStep().intValue());
                            if (setNumValueStepwiseDialog.okPressed()) {
								newscheduledLoad = scheduleLoad(selectedLoadDef, loadIndex, enabled, time, new Integer(setNumValueStepwiseDialog.getSelectedValue()), timeRelatedToSrSs, weekdays);
								valueComp.setText(newscheduledLoad.getDisplayValue());
                            }
                        }
                        else
                        {
                            SetDoubleValueStepwiseDialog setDoubleValueStepwiseDialog = new SetDoubleValueStepwiseDialog(
                                new DecimalFormat("#####0.0"), new Font("Arial", Font.PLAIN, 16),
                                Utils.getTopLevelParent(this), "Set Temperature", "Temp (Deg. C)",
                                initialValue.doubleValue(), selectedLoadDef.getMin().doubleValue(),
                                selectedLoadDef.getMax().doubleValue(), selectedLoadDef.getStep().doubleValue());
                            if (setDoubleValueStepwiseDialog.okPressed())  {
								newscheduledLoad = scheduleLoad(selectedLoadDef, loadIndex, enabled, time, new Double(setDoubleValueStepwiseDialog.getSelectedValue()), timeRelatedToSrSs, weekdays);
								valueComp.setText(newscheduledLoad.getDisplayValue());
                            }
						}
					}
                    break;
                    // Unlisted types open no dialog and only change the value heading.
                    // newscheduledLoad stays null, so nothing is stored, although Save/Cancel are
                    // still enabled below.
                    default:
                        valueLabel.setText("BUG!!!");
                }
			} catch (ModalDialogShownException e) {}
			// OK in any dialog leaves a non-null schedule here. An existing slot entry gets it as
			// its modification, otherwise it is added; unlike the date path, the deleted mark is
			// not touched.
			if (newscheduledLoad != null) {
				if (sd != null) {
					sd.modified = newscheduledLoad;
					helper.updateSchedule(sd);
				} else {
					helper.addSchedule(newscheduledLoad);
				}
			}
			// These lines are outside the try block, so they run even after a cancelled dialog or
			// a ModalDialogShownException.
			cancelButton.setEnabled(true);
			saveTriggersButton.setEnabled(true);
		} else
			dateInputErrorLabel.setText("Please select date and time");
	}
	/**
	 * Builds a Schedule for the load id, the slot index and the occurrence read from the toggles,
	 * using the same codes as currentScheduledLoadsType (daily 2, weekly 3, date 1). For example,
	 * weekly with slot 4 gives new Schedule(id, 3, 4). It returns null when there is no project or
	 * no toggle is selected.
	 */
	private Schedule scheduleLoad(LoadDefIface loadDef, int loadIndex, boolean enabled, TimeAbs time, Number value, int timeRelatedToSrSs, int weekDays) {
		Schedule result = null;
		if (tpProject != null) {
			int type = -1;
			if (daily.isSelected())
				type = 2;
			else if (weekly.isSelected())
				type = 3;
			else if (date.isSelected())
				type = 1;
			else {
				log.error("Invalid Input!!! Type(daily, date, monthly) missing!");
				return null;
			}
			if (log.isDebugEnabled())
				log.debug("Scheduling Load: loadDef="+loadDef.getName()+", loadIndex="+loadIndex+", enabled="+enabled+", timeAbs="+time+", value="+value+", weekDays="+weekDays+", timeRelatedToSrSs="+timeRelatedToSrSs);
			result = new Schedule(loadDef.getId(), type, loadIndex);
			result.setEnabled(enabled);
			result.setTimeAbs(time);
			result.setValue(value);
			result.setRelatedToSrSs(timeRelatedToSrSs);
			result.setWeekdays(weekDays);
		}
		return result;
	}

    /**
     * EIB notification callbacks forward added, modified and removed load definitions to the
     * helper; all other object kinds are ignored.
     */
    public void onAddEibObj(Object object, Project project, EibObj eibObj) {
        if (eibObj instanceof LoadDefIface)
            helper.onLoadDefNew((LoadDefIface)eibObj);
    }
    /**
     * Property changes of a load definition reach the helper regardless of propertyID.
     */
    public void onModifyEibObj(Object object, Project project, EibObj eibObj, int propertyID) {
        if (eibObj instanceof LoadDefIface)
            helper.onLoadDefMod((LoadDefIface)eibObj);
    }
    /**
     * Removal of a load definition is passed on so the helper can update its tables.
     */
    public void onRemoveEibObj(Object object, Project project, EibObj eibObj) {
        if (eibObj instanceof LoadDefIface)
            helper.onLoadDefDel((LoadDefIface)eibObj);
    }
}
