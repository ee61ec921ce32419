/*
 * Provides an AWT editor for timed events on loads. The user picks a load in the helper's load
 * table and one of three occurrence toggles (daily, weekly or date), then edits up to eight event
 * rows, each made of an enabled checkbox, a date/time field and a value field. Pressing a field
 * opens a modal dialog, scheduleLoad builds a Schedule from the result, and the helper records it
 * through addSchedule or updateSchedule. SAVE commits pending changes through helper.saveData,
 * CANCEL and EXIT discard them through helper.cancelData, and EXIT then navigates back through the
 * applet or the frames. Every handler shares currentScheduledLoadsType, the toggle selection, the
 * helper's selected load and the three parallel row arrays, all indexed by the same row number.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.layout.SchedulePanelLayout;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.layout.VerticalFlowLayout;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.togglebutton.ToggleButton;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.DeviceProject;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.MainFrame;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.ScheduleFrame;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.applet.TPApplet;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.awt.ObjectCanvasFrameAWT;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.ModalDialogShownException;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.MultiButtonChoiceDialog;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.SetDoubleValueStepwiseDialog;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.SetIntValueStepwiseDialog;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.SetSrSsTimeAndDateDialog;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.WarningDialog;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.eib.DeviceProjectFactoryIface;
import com.welrator.eib.LoadDefIface;
import com.welrator.eib.Schedule;
import com.welrator.eib.TimeAbs;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * Lays out three sections with SchedulePanelLayout, in this order: a button bar, the editing area
 * (occurrence toggles, loads table, event rows) and the table of already scheduled events.
 */
public class SchedulePanel extends Panel {
    /**
     * One logger is shared by every instance; most debug messages are guarded by isDebugEnabled so
     * their strings are only built when debug is on.
     */
    protected final static Logger log = Logger.getLogger(SchedulePanel.class);
    private static final long serialVersionUID = 7350350257072765724L;

    /**
     * Created by initTables during init and never replaced; it supplies both tables, the selected
     * load and the lookup, add, update, save and cancel operations that every handler relies on.
     */
    protected SchedulePanelHelper helper = null;

    // 2 = daily, 3 = weekly, 1 = date
    protected int currentScheduledLoadsType = 2;

    /**
     * Starts selected to match the initial type 2; the item listeners in initActions deselect the
     * other two toggles, so the three behave as one exclusive group.
     */
    protected ToggleButton daily = new ToggleButton("Daily", null, null, true);

    /**
     * Starts unselected; selecting it sets the type to 3 through its listener.
     */
    protected ToggleButton weekly = new ToggleButton("Weekly", null, null, false);

    /**
     * Starts unselected; selecting it sets the type to 1 and switches the row heading to the
     * date-and-time text.
     */
    protected ToggleButton date = new ToggleButton("Date", null, null, false);

    protected Label minuteLabel = new Label("Minute:");

    protected Label hourLabel = new Label("Hour:");

    protected Label dayLabel = new Label("Day:");

    protected Label monthLabel = new Label("Month:");

    protected Label yearLabel = new Label("Year:");

    /**
     * Heading of the value column; resetScheduledEvents switches it to "Value(%)" when the
     * selected load has type 3.
     */
    protected Label valueLabel = new Label("Value");

    /**
     * Red bold message shown under the rows; most actions clear it first, and
     * validateOccurenceInput and processValueChangeEvent write their complaints here.
     */
    protected Label dateInputErrorLabel = new Label("");

    /**
     * Number of event rows per load and occurrence; each row index from 0 to 7 is also the index
     * passed to helper.getSchedule and to the Schedule constructor.
     */
    protected static final int NUM_EVENTS = 8;

    /**
     * Row checkboxes; the state of each mirrors the enabled flag of that row's schedule.
     */
    protected Checkbox[] checkDateValues = null;

    /**
     * Row date/time fields; their text is only written by code, and a mouse press opens the time
     * dialog instead of allowing typing.
     */
    protected TextField[] dates = null;

    /**
     * Row value fields; a mouse press opens a value dialog chosen by the load's type.
     */
    protected TextField[] values = null;

    /**
     * Disabled until the first edit of a row, and disabled again after saving or cancelling.
     */
    protected Button saveTriggersButton = new Button(" SAVE ");

    /**
     * Enabled together with SAVE whenever a row changes; pressing it discards the helper's pending
     * changes.
     */
    protected Button cancelButton = new Button(" CANCEL ");

    /**
     * Always enabled; discards pending changes and leaves the panel.
     */
    protected Button closeButton = new Button(" EXIT ");

    /**
     * Null when the panel is built for the applet until projectActivated sets it; scheduleLoad
     * returns null and value presses are ignored while it is null.
     */
    protected DeviceProjectFactoryIface deviceProject = null;

    /**
     * Column heading whose text the toggle listeners switch between STARTING_TIME_TEXT and
     * STARTING_DATE_TIME_TEXT.
     */
    protected Label startDataTimeLabel = new Label("     Scheduled Time");

    protected final static String STARTING_DATE_TIME_TEXT = "     Scheduled Date & Time";

    protected final static String STARTING_TIME_TEXT = "     Scheduled Time";

    public static final Font TABLE_FONT = new Font("Arial", Font.PLAIN, 11);

    /**
     * Page number handed to applet.gotoPage or ObjectCanvasFrameAWT.reset when EXIT is pressed;
     * set from outside through setBackToPage.
     */
    protected int backToPage = 0;

    /**
     * Non-null only when the applet constructor is used; EXIT then returns to an applet page
     * instead of switching frames.
     */
    protected TPApplet applet = null;


    //---------------------------------------------------------------------
    public SchedulePanel(DeviceProjectFactoryIface project) {
        // A null project is only logged, not rejected; the helper does not receive the project
        // here, only through projectActivated.
        this.deviceProject = project;
        if (project == null) {
            log.debug("SchedulePanel( project=null ) called!");
        }
        // The layout must be set before init, because init adds the three sections that
        // SchedulePanelLayout arranges.
        setLayout(new SchedulePanelLayout());
        // Frame use gets 16-column date fields.
        this.init(false);
    }

    /**
     * Applet variant: deviceProject stays null until projectActivated is called.
     */
    public SchedulePanel(TPApplet applet) {
        this.applet = applet;
        // Sizes the panel to the applet's current width and height so the layout fills the applet.
        this.setPreferredSize(new Dimension(applet.getWidth(), applet.getHeight()));
        setLayout(new SchedulePanelLayout());
        // Applet use gets wider, 25-column date fields.
        this.init(true);
    }

    /**
     * Order matters: the row arrays must exist before initActions registers listeners on each
     * element, and initTables must create the helper before its tables are added to panels below.
     */
    private void init(boolean fromApplet) {
        // The three arrays are parallel: element i of each belongs to the same row i.
        checkDateValues = new Checkbox[NUM_EVENTS];
        dates = new TextField[NUM_EVENTS];
        values = new TextField[NUM_EVENTS];
        for (int i = 0; i < NUM_EVENTS; i++) {
            // Empty label, since the date field next to it identifies the row.
            this.checkDateValues[i] = new Checkbox("");
            // The width of the date text is the only difference between applet and frame layouts.
            if (fromApplet) {
                this.dates[i] = new TextField(25);
            } else {
                this.dates[i] = new TextField(16);
            }
            // Five columns are enough for short values such as "ON" or a percentage.
            this.values[i] = new TextField("", 5);
        }

        //	create tables
        this.initTables();
        // Runs after initTables because the listeners call helper methods when events arrive.
        this.initActions();


        // Bold red at a larger size so validation messages stand out below the rows.
        this.dateInputErrorLabel.setFont(new Font("Arial", Font.BOLD, 14));
        this.dateInputErrorLabel.setForeground(Color.RED);


        // The middle area puts the occurrence toggles on the west, the loads table in the centre
        // and the event rows on the east.
        Panel middleSchedulingPanel = new Panel(new BorderLayout());
        Panel dayWeekDatePanel = new Panel(new VerticalFlowLayout());
        Panel middleTasksPanel = new Panel(new BorderLayout());

        Label lab = new Label("Loads");
        lab.setFont(new Font("Arial", Font.BOLD, 14));
        middleTasksPanel.add(lab, BorderLayout.NORTH);
        // Depends on initTables having created the helper; otherwise this line would throw.
        middleTasksPanel.add(this.helper.getLoadDefTable(), BorderLayout.CENTER);

        lab = new Label("Occurrence");
        lab.setFont(new Font("Arial", Font.BOLD, 14));
        dayWeekDatePanel.add(lab);

        // All three toggles share the large 19-point font used by the top buttons.
        this.daily.setFont(new Font("Arial", Font.PLAIN, 19));
        this.weekly.setFont(new Font("Arial", Font.PLAIN, 19));
        this.date.setFont(new Font("Arial", Font.PLAIN, 19));

        // Stacked vertically under the "Occurrence" heading in the order daily, weekly, date.
        dayWeekDatePanel.add(this.daily);
        dayWeekDatePanel.add(this.weekly);
        dayWeekDatePanel.add(this.date);

        // The date column and value column sit side by side, with the error label below both.
        Panel datePanel = new Panel(new VerticalFlowLayout());
        Panel dateInputPanel = new Panel(new FlowLayout(FlowLayout.LEADING, 5, 0));
        Panel datePanelDateCol = new Panel(new VerticalFlowLayout());
        Panel datePanelValueCol = new Panel(new VerticalFlowLayout());
        this.startDataTimeLabel.setFont(new Font("Arial", Font.BOLD, 14));
        datePanelDateCol.add(startDataTimeLabel);
        // Each checkbox shares a small panel with its date field, so they stay on one line; the
        // heading label plus eight row panels give this column nine entries.
        for (int i = 0; i < NUM_EVENTS; i++) {
            Panel checkBoxPanel = new Panel();
            checkBoxPanel.add(this.checkDateValues[i]);
            checkBoxPanel.add(this.dates[i]);
            datePanelDateCol.add(checkBoxPanel);
        }

        // The value column also has a heading plus eight entries, so its rows line up with the
        // date column.
        this.valueLabel.setFont(new Font("Arial", Font.BOLD, 14));
        datePanelValueCol.add(this.valueLabel);
        for (int i = 0; i < NUM_EVENTS; i++) {
            Panel valuePanel = new Panel();
            valuePanel.add(this.values[i]);
            datePanelValueCol.add(valuePanel);
        }

        // Date column first, then values, laid out left to right with a 5-pixel gap.
        dateInputPanel.add(datePanelDateCol);
        dateInputPanel.add(datePanelValueCol);
        datePanel.add(dateInputPanel);
        datePanel.add(this.dateInputErrorLabel);

        // BorderLayout gives the loads table whatever width the two side columns leave.
        middleSchedulingPanel.add(dayWeekDatePanel, BorderLayout.WEST);
        middleSchedulingPanel.add(middleTasksPanel, BorderLayout.CENTER);
        middleSchedulingPanel.add(datePanel, BorderLayout.EAST);


        // Trailing alignment pushes the header and buttons to the right edge with 10-pixel gaps.
        Panel topButtonMenuPanel = new Panel(new FlowLayout(FlowLayout.TRAILING, 10, 0));
        // Trailing spaces in the header widen it and separate it from the buttons.
        Label header = new Label("Set Schedule                      ");
        header.setFont(new Font("Arial", Font.BOLD, 18));
        topButtonMenuPanel.add(header);
        this.saveTriggersButton.setFont(new Font("Arial", Font.PLAIN, 19));
        // SAVE and CANCEL start disabled; the first row edit enables them.
        this.saveTriggersButton.setEnabled(false);
        this.cancelButton.setFont(new Font("Arial", Font.PLAIN, 19));
        this.cancelButton.setEnabled(false);
        this.closeButton.setFont(new Font("Arial", Font.PLAIN, 19));
        // EXIT is drawn in red to set it apart from SAVE and CANCEL.
        this.closeButton.setForeground(Color.red);
        topButtonMenuPanel.add(this.saveTriggersButton);
        topButtonMenuPanel.add(cancelButton);
        topButtonMenuPanel.add(this.closeButton);


        // Bottom section: a caption above the helper's table of scheduled events.
        Panel bottomScheduledTrigesPanel = new Panel(new BorderLayout());
        bottomScheduledTrigesPanel.add(new Label("Already Scheduled Events:"), BorderLayout.NORTH);

        Panel triggersPanel = new Panel(new BorderLayout());
        triggersPanel.setSize(new Dimension(getWidth(), getHeight() / 4));
        // The helper's triggers table fills the centre of this panel.
        triggersPanel.add(this.helper.getTriggersTable(), BorderLayout.CENTER);
        bottomScheduledTrigesPanel.add(triggersPanel, BorderLayout.CENTER);


        // Sections are added top to bottom: buttons, editing area, scheduled events.
        add(topButtonMenuPanel);
        add(middleSchedulingPanel);
        add(bottomScheduledTrigesPanel);

    }

    /**
     * Sets the active project and passes it on to the helper.
     *
     * @param project the selected project
     */
    public void projectActivated(DeviceProjectFactoryIface project) {
        // The panel keeps the project for scheduleLoad and the EXIT navigation, and the helper
        // gets it through setSchedulerIface.
        this.deviceProject = project;
        this.helper.setSchedulerIface(project);
    }


    /**
     * Returns the widgets to their start state: no message, no table selection, daily toggle on
     * and all rows empty and unchecked.
     */
    public void resetComponentValues() {
        this.dateInputErrorLabel.setText("");

        // With no load selected, later field presses fail validateOccurenceInput with "Please
        // select a load!".
        this.helper.getLoadDefTable().deselectAll();
        this.helper.getTriggersTable().deselectAll();

        // Deselects weekly before selecting daily and deselects date last, leaving only daily
        // selected.
        this.weekly.setSelected(false);
        this.daily.setSelected(true);
        this.date.setSelected(false);

        // Clears every row; the helper's stored schedules are not touched here.
        for (int i = 0; i < NUM_EVENTS; i++) {
            this.checkDateValues[i].setState(false);
            this.dates[i].setText("");
            this.values[i].setText("");
        }
    }

    /**
     * The helper is an anonymous subclass whose callbacks tie table selection back to this panel.
     */
    private void initTables() {
        this.helper = new SchedulePanelHelper() {
            // Choosing another load refills the eight rows with that load's schedules for the
            // current occurrence type.
            public void onLoadDefSelected(LoadDefIface selected) {
                resetScheduledEvents();
            }

            // Selecting a row in the scheduled events table has no effect on this panel.
            public void onTriggerSelected(SchedulePanelHelper.ScheduleData selected) {
            }
        };

    }

    /**
     * Carries the row number into each listener, because the loop variable i cannot be captured by
     * an anonymous class.
     */
    private abstract class IndexedItemListener implements ItemListener {
        int index = -1;

        IndexedItemListener(int index) {
            this.index = index;
        }

        public abstract void itemStateChanged(ItemEvent e);
    }

    /**
     * Same index carrier for the per-row mouse listeners on date and value fields.
     */
    private abstract class IndexedMouseAdapter extends MouseAdapter {
        int index = -1;

        IndexedMouseAdapter(int index) {
            this.index = index;
        }
    }

    /**
     * Wires the toggles, the three buttons and the listeners of all eight rows; everything runs on
     * the AWT event thread.
     */
    private void initActions() {
        // Only a SELECTED event switches the type; a DESELECTED event just clears the error
        // message.
        this.daily.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                dateInputErrorLabel.setText("");
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    currentScheduledLoadsType = 2;
                    startDataTimeLabel.setText(STARTING_TIME_TEXT);
                    weekly.setSelected(false);
                    date.setSelected(false);
                    // Schedules are looked up by type, so the rows must be reloaded from the
                    // helper after the type changes.
                    resetScheduledEvents();
                }
            }
        });

        // Same pattern as daily with type 3 and the time-only heading.
        this.weekly.addItemListener(new ItemListener() {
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

        // Type 1 is the only occurrence that shows the date-and-time heading.
        this.date.addItemListener(new ItemListener() {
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

        // Commits pending changes through the helper and disables both buttons until the next
        // edit.
        this.saveTriggersButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dateInputErrorLabel.setText("");
                helper.saveData();
                saveTriggersButton.setEnabled(false);
                cancelButton.setEnabled(false);
            }
        });

        // Discards the helper's pending changes first, then resets the widgets to the daily start
        // state.
        this.cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                log.debug("reseting everything...");
                helper.cancelData();
                dateInputErrorLabel.setText("");
                resetComponentValues();
                cancelButton.setEnabled(false);
                saveTriggersButton.setEnabled(false);
            }
        });

        // register close button event
        this.closeButton.addActionListener(new ActionListener() {
            // Discards pending changes and resets widgets before leaving, so a later return starts
            // clean.
            public void actionPerformed(ActionEvent e) {
                helper.cancelData();
                resetComponentValues();

                // In the applet there are no frames to switch; the applet just shows the page
                // stored in backToPage.
                if (applet != null) {
                    applet.gotoPage(backToPage);
                } else if (ScheduleFrame.getInstance(deviceProject).calledFromMainFrame
                        && deviceProject instanceof DeviceProject) {
                    // Clears the flag on the current ScheduleFrame before showing the main frame
                    // and calling delInstance.
                    ScheduleFrame.getInstance(((DeviceProject) deviceProject)).calledFromMainFrame = false;
                    // The main frame is fetched for the same DeviceProject and made visible.
                    MainFrame.getInstance(((DeviceProject) deviceProject)).setVisible(true);
                    ScheduleFrame.delInstance();
                } else if (deviceProject instanceof DeviceProject) {
                    // Otherwise the canvas frame is reset to backToPage and shown; with neither an
                    // applet nor a DeviceProject, EXIT only discards data.
                    ScheduleFrame.getInstance(((DeviceProject) deviceProject)).calledFromMainFrame = false;
                    // Gets the canvas frame instance for the same project that the schedule frame
                    // used.
                    ObjectCanvasFrameAWT ocf = ObjectCanvasFrameAWT.getInstance(deviceProject);
                    ocf.reset(backToPage);
                    ocf.setVisible(true);
                    ScheduleFrame.delInstance();
                }
            }
        });

        // Registers one checkbox listener and two mouse listeners for each row, each bound to its
        // row index.
        for (int i = 0; i < NUM_EVENTS; i++) {
            // Toggling a checkbox changes the enabled flag of that row's stored schedule; without
            // a selected load or a stored schedule the helper is not changed.
            this.checkDateValues[i].addItemListener(new IndexedItemListener(i) {
                public void itemStateChanged(ItemEvent e) {
                    if (log.isDebugEnabled())
                        log.debug("Checkbox[" + this.index + "] itemStateChangeEvent=" + e.getStateChange());

                    // Read fresh on every event, since the load selection can change between
                    // clicks.
                    LoadDefIface selectedLoadDef = helper.getSelectedLoadDef();
                    if ((e.getStateChange() == ItemEvent.SELECTED || e.getStateChange() == ItemEvent.DESELECTED)
                            && selectedLoadDef != null) {
                        if (log.isDebugEnabled())
                            log.debug("Enabling/Disabling index " + this.index + " loadDef:" + selectedLoadDef.getName());
                        // Looks the row up by load id, the current occurrence type and the row
                        // index, the same key scheduleLoad uses.
                        SchedulePanelHelper.ScheduleData sd = helper.getSchedule(selectedLoadDef.getId(),
                                currentScheduledLoadsType,
                                this.index);
                        if (sd != null) {
                            // Sets enabled on the schedule returned by sd, enables SAVE and
                            // CANCEL, and hands sd back to the helper so the change is recorded.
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
            // A press inside a date field opens the date or time dialog for that row.
            this.dates[i].addMouseListener(new IndexedMouseAdapter(i) {
                public void mousePressed(MouseEvent e) {
                    // Component.getComponentAt returns the field itself when the point lies inside
                    // it, else null.
                    if (dates[this.index].getComponentAt(e.getX(), e.getY()) != null) {
                        // Validation runs first so the dialog only opens with a load and an
                        // occurrence selected.
                        if (validateOccurenceInput()) {
                            processDateChangeEvent(this.index, checkDateValues[this.index], dates[this.index],
                                    values[this.index]);
                        }
                    }
                }
            });
            // A press inside a value field opens the value dialog for that row.
            this.values[i].addMouseListener(new IndexedMouseAdapter(i) {
                public void mousePressed(MouseEvent e) {
                    if (values[this.index].getComponentAt(e.getX(), e.getY()) != null) {
                        // Also requires a project, because scheduleLoad returns null without one.
                        if (deviceProject != null && validateOccurenceInput()) {
                            processValueChangeEvent(this.index, checkDateValues[this.index], dates[this.index],
                                    values[this.index]);
                        }
                    }
                }
            });
        }
    }


    /**
     * Clears all rows, then refills them from the helper for the selected load and the current
     * type.
     */
    private void resetScheduledEvents() {
        for (int i = 0; i < NUM_EVENTS; i++) {
            this.checkDateValues[i].setState(false);
            this.dates[i].setText("");
            this.values[i].setText("");
        }

        // The selection comes from the helper's load table.
        LoadDefIface selectedLoadDef = this.helper.getSelectedLoadDef();

        // Without a selected load the rows stay empty and the value heading is left unchanged.
        if (selectedLoadDef == null)
            return;

        // Only type 3 gets the percent heading; every other type resets it to "Value".
        switch (selectedLoadDef.getType()) {
            case 3: {
                this.valueLabel.setText("Value(%)");
            }
            break;
            default: {
                this.valueLabel.setText("Value");
            }
        }

        // Fetches each of the eight rows separately; rows with no schedule stay blank.
        for (int i = 0; i < NUM_EVENTS; i++) {

            SchedulePanelHelper.ScheduleData sd = helper.getSchedule(selectedLoadDef.getId(),
                    this.currentScheduledLoadsType,
                    i);

            // Rows marked deleted in the helper are shown as empty, like rows that never had a
            // schedule.
            if (sd == null || sd.deleted) {
                continue;
            }

            // Display strings come from the Schedule itself, so formatting matches the scheduled
            // events table.
            Schedule sh = sd.getSchedule();
            // Re-enables the row checkbox whenever the row has a schedule.
            this.checkDateValues[i].setEnabled(true);
            // The value field shows the schedule's display value, for example a percentage or an
            // on/off word.
            this.values[i].setText(sh.getDisplayValue());
            // The checkbox mirrors the stored enabled flag.
            this.checkDateValues[i].setState(sh.getEnabled());
            // Checks the schedule's own type (TYPE_DATE), not the selected button, to choose
            // the date-and-time format.
            if (sh.getType() == Schedule.TYPE_DATE)
                this.dates[i].setText(sh.getDisplayDate() + " " + sh.getDisplayTime() + " " + sh.getDisplayDays());
            else
                this.dates[i].setText(sh.getDisplayTime() + " " + sh.getDisplayDays());

        }
    }

    /**
     * Returns true only when a load is selected and one occurrence toggle is on; the message is
     * cleared first so a passing check leaves no stale text.
     */
    private boolean validateOccurenceInput() {
        this.dateInputErrorLabel.setText("");
        LoadDefIface selectedLoadDef = helper.getSelectedLoadDef();
        // The load check comes first, so with neither a load nor a toggle the message asks for the
        // load.
        if (selectedLoadDef == null) {
            this.dateInputErrorLabel.setText("Please select a load!");
            return false;
        }
        // Any one of the three toggles is enough; the empty branch just means the check passed.
        if (this.daily.isSelected() ||
                this.date.isSelected() ||
                this.weekly.isSelected()) {

        } else {
            this.dateInputErrorLabel.setText("Please select the occurrence!");
            return false;
        }
        return true;
    }

    /**
     * Edits a row's date or time: current values become dialog defaults, OK stores a rebuilt
     * schedule, Clear marks the row deleted.
     */
    private void processDateChangeEvent(int loadIndex, Checkbox checkDateValueComp, TextField dateComp, TextField valueComp) {
        LoadDefIface selectedLoadDef = this.helper.getSelectedLoadDef();
        // Without a load there is nothing to key the schedule by, so the press is ignored.
        if (selectedLoadDef == null) {
            return;
        }

        // Looks up the stored row for this load, occurrence type and row index.
        SchedulePanelHelper.ScheduleData sd = helper.getSchedule(selectedLoadDef.getId(),
                this.currentScheduledLoadsType,
                loadIndex);

        // A deleted row is treated like an empty one, so its old values are not used as defaults.
        Schedule sh = (sd != null && !sd.isDeleted()) ? sd.getSchedule() : null;
        // An existing schedule supplies its absolute time; otherwise the dialog starts at the
        // current time.
        TimeAbs time = (sh != null) ? sh.getTimeAbs() : null;
        if (time == null) {
            time = new TimeAbs(Calendar.getInstance());
        }
        // A new row takes its enabled flag from the checkbox as it stands now.
        boolean enabled = (sh != null) ? sh.getEnabled() : checkDateValueComp.getState();
        // A new row starts with 0 for the sunrise/sunset relation.
        int timeRelatedToSrSs = (sh != null) ? sh.getRelatedToSrSs() : 0;
        // A new row starts at the load's minimum, so a load with minimum 0 gets value 0 until the
        // value field is edited.
        Number loadValue = (sh != null) ? sh.getValue() : selectedLoadDef.getMin();
        // Weekdays come only from a stored weekly schedule; daily, date or new rows start from 0.
        int weekdays = (sh != null && sh.getType() == Schedule.TYPE_WEEKLY) ? sh.getWeekdays() : 0;

        // The dialogs can throw ModalDialogShownException, which is caught below and ignores the
        // press.
        try {
            // Date occurrence: the dialog asks for both date and time.
            if (this.date.isSelected()) {
                SetSrSsTimeAndDateDialog setTimeAndDateDialog = new SetSrSsTimeAndDateDialog(new Font("Arial", Font.PLAIN, 18),
                        Utils.getTopLevelParent(this),
                        "Starting Date&Time for this Job",
                        "Date(dd.mm.yyy)/Time(hh:mm)",
                        true,
                        true,
                        false,
                        time,
                        timeRelatedToSrSs,
                        false,
                        weekdays);
                // OK keeps the carried-over enabled flag and value and takes date, sunrise/sunset
                // relation and weekdays from the dialog.
                if (setTimeAndDateDialog.okPressed()) {
                    sh = this.scheduleLoad(selectedLoadDef,
                            loadIndex,
                            enabled,
                            setTimeAndDateDialog.getSelectedDate(),
                            loadValue,
                            setTimeAndDateDialog.getSelectedTimeRelatedToSrSs(),
                            setTimeAndDateDialog.getSelectedWeekdays());
                    // An existing entry gets the new schedule as its pending replacement and loses
                    // any deleted mark; a new row is added to the helper.
                    if (sd != null) {
                        sd.modified = sh;
                        sd.deleted = false;
                        helper.updateSchedule(sd);
                    } else {
                        helper.addSchedule(sh);
                    }
                    // Date occurrences show date, time and days in the field.
                    dateComp.setText(sh.getDisplayDate() + " " + sh.getDisplayTime() + " " + sh.getDisplayDays());
                    valueComp.setText(sh.getDisplayValue());
                    // The checkbox is set to the enabled flag stored in the new schedule.
                    checkDateValueComp.setState(enabled);
                } else if (setTimeAndDateDialog.clearPressed()) {
                    // Clear empties the row; an existing entry is marked deleted so saving can
                    // remove it, while an unsaved new row is simply dropped.
                    dateComp.setText("");
                    valueComp.setText("");
                    checkDateValueComp.setState(false);
                    if (sd != null) {
                        sd.deleted = true;
                        helper.updateSchedule(sd);
                    } else {
                        // nothing to do, simply drop
                    }
                }
                // SAVE and CANCEL are enabled after the dialog closes, even when neither OK nor
                // Clear was pressed.
                this.cancelButton.setEnabled(true);
                this.saveTriggersButton.setEnabled(true);
            } else if (this.weekly.isSelected() ||
                    this.daily.isSelected()) {
                // Daily and weekly use the time-only prompt and pass weekly.isSelected() as the
                // tenth argument, so only the weekly case sets that flag.
                SetSrSsTimeAndDateDialog setTimeAndDateDialog = new SetSrSsTimeAndDateDialog(new Font("Arial", Font.PLAIN, 18),
                        Utils.getTopLevelParent(this),
                        "Scheduled Time for this Job",
                        "Time(hh:mm)",
                        false,
                        true,
                        false,
                        time,
                        timeRelatedToSrSs,
                        this.weekly.isSelected(),
                        weekdays);

                // Same recording steps as the date branch, keyed by the current type.
                if (setTimeAndDateDialog.okPressed()) {
                    sh = this.scheduleLoad(selectedLoadDef,
                            loadIndex,
                            enabled,
                            setTimeAndDateDialog.getSelectedDate(),
                            loadValue,
                            setTimeAndDateDialog.getSelectedTimeRelatedToSrSs(),
                            setTimeAndDateDialog.getSelectedWeekdays());
                    // Existing entry: replace and undelete; otherwise add the new schedule.
                    if (sd != null) {
                        sd.modified = sh;
                        sd.deleted = false;
                        helper.updateSchedule(sd);
                    } else {
                        helper.addSchedule(sh);
                    }
                    // Daily and weekly rows show only time and days, without a date.
                    dateComp.setText(sh.getDisplayTime() + " " + sh.getDisplayDays());
                    valueComp.setText(sh.getDisplayValue());
                    // The checkbox follows the enabled flag stored in the new schedule.
                    checkDateValueComp.setState(enabled);
                } else if (setTimeAndDateDialog.clearPressed()) {
                    // Clear behaves as in the date branch: empty the row and mark any existing
                    // entry deleted.
                    dateComp.setText("");
                    valueComp.setText("");
                    checkDateValueComp.setState(false);
                    if (sd != null) {
                        sd.deleted = true;
                        helper.updateSchedule(sd);
                    } else {
                        // nothing to do, simply drop
                    }
                }
                // The daily and weekly branch, like the date branch above, enables SAVE and
                // CANCEL.
                this.cancelButton.setEnabled(true);
                this.saveTriggersButton.setEnabled(true);
            } else {
                // Shown when no occurrence toggle is selected.
                new WarningDialog(new Font("Arial", Font.PLAIN, 16),
                        Utils.getTopLevelParent(this),
                        "WARNING!",
                        "Please select the occurrence first!");
            }
        } catch (ModalDialogShownException e) { /* do nothing */ }
    }

    /**
     * Edits a row's value with a dialog chosen by the load's type; the row's time, relation,
     * weekdays and enabled flag are kept.
     */
    private void processValueChangeEvent(int loadIndex,
                                         Checkbox checkDateValueComp,
                                         TextField dateComp,
                                         TextField valueComp
    ) {
        // A row must have a date or time before it can get a value; empty or blank text stops here
        // with a message.
        if (dateComp.getText() == null || dateComp.getText().trim().length() == 0) {
            this.dateInputErrorLabel.setText("Please select date and time");
            return;
        }
        // The mouse listener has already passed validateOccurenceInput, which requires a selected
        // load.
        LoadDefIface selectedLoadDef = this.helper.getSelectedLoadDef();

        // Same key as the date handler: load id, current type and row index.
        SchedulePanelHelper.ScheduleData sd = helper.getSchedule(selectedLoadDef.getId(),
                this.currentScheduledLoadsType,
                loadIndex);

        // Deleted entries are ignored, so defaults then come from the current time and the load's
        // minimum.
        Schedule schedule = (sd != null && !sd.isDeleted()) ? sd.getSchedule() : null;
        // Without a stored time the new schedule gets the current time.
        TimeAbs time = (schedule != null) ? schedule.getTimeAbs() : null;
        if (time == null) {
            time = new TimeAbs(Calendar.getInstance());
        }
        // New rows take the checkbox state as their enabled flag.
        boolean enabled = (schedule != null) ? schedule.getEnabled() : checkDateValueComp.getState();
        // Sunrise/sunset relation defaults to 0 for new rows.
        int timeRelatedToSrSs = (schedule != null) ? schedule.getRelatedToSrSs() : 0;
        // Stored value, or the load's minimum for a new row.
        Number loadValue = (schedule != null) ? schedule.getValue() : selectedLoadDef.getMin();
        // Weekdays are carried over only from a weekly schedule, TYPE_WEEKLY. Any other type starts
        // from 0.
        int weekdays = (schedule != null && schedule.getType() == Schedule.TYPE_WEEKLY) ? schedule.getWeekdays() : 0;
        // Starting value for the numeric stepwise dialogs.
        Number initialValue = (schedule != null) ? schedule.getValue() : selectedLoadDef.getMin();

        // Stays null when every dialog is cancelled, so nothing is stored below.
        Schedule newscheduledLoad = null;

        try {
            // All value dialogs share a 20-point font and the top-level frame as owner.
            Font dlgFont = new Font("Arial", Font.PLAIN, 20);
            Frame parent = Utils.getTopLevelParent(this);
            // Starting choice for the two-button dialogs, passed to them via intValue().
            Number value = (schedule != null) ? schedule.getValue() : selectedLoadDef.getMin();

            // The type picks the dialog: a two-label choice dialog, or a stepwise numeric dialog
            // for types 3, 8, 4 and 100.
            switch (selectedLoadDef.getType()) {
                // Two-button choice labelled OFF and ON; the chosen item number becomes the
                // schedule's value.
                case 1: {
                    MultiButtonChoiceDialog multiButtonChoiceDialog = new MultiButtonChoiceDialog(dlgFont,
                            parent,
                            "Set Load Value",
                            "Set Load Value",
                            new String[]{"OFF", "ON"},
                            value.intValue());
                    // Only OK builds a schedule; cancelling leaves the row as it was.
                    if (multiButtonChoiceDialog.okPressed()) {
                        int selectedValue = multiButtonChoiceDialog.getSelectedItem();
                        // Reuses the existing time, relation and weekdays so only the value
                        // changes.
                        newscheduledLoad = this.scheduleLoad(selectedLoadDef,
                                loadIndex,
                                enabled,
                                time,
                                selectedValue,
                                timeRelatedToSrSs,
                                weekdays);
                        // Shows the new value as the Schedule formats it.
                        valueComp.setText(newscheduledLoad.getDisplayValue());
                    }
                }
                break;
                // Same two-button pattern with labels Down and Up.
                case 2: {
                    MultiButtonChoiceDialog multiButtonChoiceDialog = new MultiButtonChoiceDialog(dlgFont,
                            parent,
                            "Set Load Value",
                            "Set Load Value",
                            new String[]{"Down", "Up"},
                            value.intValue());
                    if (multiButtonChoiceDialog.okPressed()) {
                        int selectedValue = multiButtonChoiceDialog.getSelectedItem();
                        newscheduledLoad = this.scheduleLoad(selectedLoadDef,
                                loadIndex,
                                enabled,
                                time,
                                selectedValue,
                                timeRelatedToSrSs,
                                weekdays);
                        valueComp.setText(newscheduledLoad.getDisplayValue());
                    }
                }
                break;
                // Types 3 and 8 share one percent dialog.
                case 3:
                case 8: {
                    // A Double step with a whole value, for example 1.0 (intValue 1 equals 1.0),
                    // selects the integer dialog; 0.5 (intValue 0) or a non-Double step selects
                    // the decimal one.
                    if (selectedLoadDef.getStep() instanceof Double &&
                            ((Double) selectedLoadDef.getStep()).intValue() == ((Double) selectedLoadDef.getStep()).doubleValue()) {
                        // Current value, minimum, maximum and step are all truncated to int for
                        // this dialog.
                        SetIntValueStepwiseDialog setNumValueStepwiseDialog = new SetIntValueStepwiseDialog(dlgFont,
                                parent,
                                "Set Value (%)",
                                "Set Value (%)",
                                initialValue.intValue(),
                                selectedLoadDef.getMin().intValue(),
                                selectedLoadDef.getMax().intValue(),
                                selectedLoadDef.getStep().intValue());
                        if (setNumValueStepwiseDialog.okPressed()) {
                            // The chosen value is boxed as an Integer before it is stored in the
                            // schedule.
                            newscheduledLoad = this.scheduleLoad(selectedLoadDef,
                                    loadIndex,
                                    enabled,
                                    time,
                                    new Integer(setNumValueStepwiseDialog.getSelectedValue()),
                                    timeRelatedToSrSs,
                                    weekdays);
                            valueComp.setText(newscheduledLoad.getDisplayValue());
                        }
                    } else {
                        // The pattern "#####0.0" shows one decimal place, for example 21.5.
                        SetDoubleValueStepwiseDialog setDoubleValueStepwiseDialog = new SetDoubleValueStepwiseDialog(new DecimalFormat("#####0.0"),
                                dlgFont,
                                parent,
                                "Set Value (%)",
                                "Set Value (%)",
                                initialValue.doubleValue(),
                                selectedLoadDef.getMin().doubleValue(),
                                selectedLoadDef.getMax().doubleValue(),
                                selectedLoadDef.getStep().doubleValue());
                        if (setDoubleValueStepwiseDialog.okPressed()) {
                            // The chosen value is boxed as a Double before it is stored.
                            newscheduledLoad = this.scheduleLoad(selectedLoadDef,
                                    loadIndex,
                                    enabled,
                                    time,
                                    new Double(setDoubleValueStepwiseDialog.getSelectedValue()),
                                    timeRelatedToSrSs,
                                    weekdays);
                            valueComp.setText(newscheduledLoad.getDisplayValue());
                        }
                    }
                }
                break;
                // Temperature loads use the same whole-step rule with temperature captions.
                case 4: {
                    if (selectedLoadDef.getStep() instanceof Double &&
                            ((Double) selectedLoadDef.getStep()).intValue() == ((Double) selectedLoadDef.getStep()).doubleValue()) {
                        // Integer temperature dialog for whole steps such as 1.0.
                        SetIntValueStepwiseDialog setNumValueStepwiseDialog = new SetIntValueStepwiseDialog(dlgFont,
                                parent,
                                "Set Temperature",
                                "Temp (Deg. C)",
                                initialValue.intValue(),
                                selectedLoadDef.getMin().intValue(),
                                selectedLoadDef.getMax().intValue(),
                                selectedLoadDef.getStep().intValue());
                        if (setNumValueStepwiseDialog.okPressed()) {
                            newscheduledLoad = this.scheduleLoad(selectedLoadDef,
                                    loadIndex,
                                    enabled,
                                    time,
                                    new Integer(setNumValueStepwiseDialog.getSelectedValue()),
                                    timeRelatedToSrSs,
                                    weekdays);
                            valueComp.setText(newscheduledLoad.getDisplayValue());
                        }
                    } else {
                        // Decimal temperature dialog for fractional or non-Double steps, for
                        // example 0.5.
                        SetDoubleValueStepwiseDialog setDoubleValueStepwiseDialog = new SetDoubleValueStepwiseDialog(new DecimalFormat("#####0.0"),
                                dlgFont,
                                parent,
                                "Set Temperature",
                                "Temp (Deg. C)",
                                initialValue.doubleValue(),
                                selectedLoadDef.getMin().doubleValue(),
                                selectedLoadDef.getMax().doubleValue(),
                                selectedLoadDef.getStep().doubleValue());
                        if (setDoubleValueStepwiseDialog.okPressed()) {
                            newscheduledLoad = this.scheduleLoad(selectedLoadDef,
                                    loadIndex,
                                    enabled,
                                    time,
                                    new Double(setDoubleValueStepwiseDialog.getSelectedValue()),
                                    timeRelatedToSrSs,
                                    weekdays);
                            valueComp.setText(newscheduledLoad.getDisplayValue());
                        }
                    }
                }
                break;
                // Two-button dialog labelled Stop and Start.
                case 5: {
                    MultiButtonChoiceDialog multiButtonChoiceDialog = new MultiButtonChoiceDialog(dlgFont,
                            parent,
                            "Set Load Value",
                            "Set Load Value",
                            new String[]{"Stop", "Start"},
                            value.intValue());
                    if (multiButtonChoiceDialog.okPressed()) {
                        int selectedValue = multiButtonChoiceDialog.getSelectedItem();
                        newscheduledLoad = this.scheduleLoad(selectedLoadDef,
                                loadIndex,
                                enabled,
                                time,
                                selectedValue,
                                timeRelatedToSrSs,
                                weekdays);
                        valueComp.setText(newscheduledLoad.getDisplayValue());
                    }
                }
                break;
                // Two-button dialog labelled Close and Open.
                case 6: {
                    MultiButtonChoiceDialog multiButtonChoiceDialog = new MultiButtonChoiceDialog(dlgFont,
                            parent,
                            "Set Load Value",
                            "Set Load Value",
                            new String[]{"Close", "Open"},
                            value.intValue());
                    if (multiButtonChoiceDialog.okPressed()) {
                        int selectedValue = multiButtonChoiceDialog.getSelectedItem();
                        newscheduledLoad = this.scheduleLoad(selectedLoadDef,
                                loadIndex,
                                enabled,
                                time,
                                selectedValue,
                                timeRelatedToSrSs,
                                weekdays);
                        valueComp.setText(newscheduledLoad.getDisplayValue());
                    }
                }
                break;
                // Two-button dialog labelled Disable and Enable.
                case 7: {
                    MultiButtonChoiceDialog multiButtonChoiceDialog = new MultiButtonChoiceDialog(dlgFont,
                            parent,
                            "Set Load Value",
                            "Set Load Value",
                            new String[]{"Disable", "Enable"},
                            value.intValue());
                    if (multiButtonChoiceDialog.okPressed()) {
                        int selectedValue = multiButtonChoiceDialog.getSelectedItem();
                        newscheduledLoad = this.scheduleLoad(selectedLoadDef,
                                loadIndex,
                                enabled,
                                time,
                                selectedValue,
                                timeRelatedToSrSs,
                                weekdays);
                        valueComp.setText(newscheduledLoad.getDisplayValue());
                    }
                }
                break;
                // Labels Open and Close, in the opposite order from type 6.
                case 9: {
                    MultiButtonChoiceDialog multiButtonChoiceDialog = new MultiButtonChoiceDialog(dlgFont,
                            parent,
                            "Set Load Value",
                            "Set Load Value",
                            new String[]{"Open", "Close"},
                            value.intValue());
                    if (multiButtonChoiceDialog.okPressed()) {
                        int selectedValue = multiButtonChoiceDialog.getSelectedItem();
                        newscheduledLoad = this.scheduleLoad(selectedLoadDef,
                                loadIndex,
                                enabled,
                                time,
                                selectedValue,
                                timeRelatedToSrSs,
                                weekdays);
                        valueComp.setText(newscheduledLoad.getDisplayValue());
                    }
                }
                break;
                // Labels Start and Stop, in the opposite order from type 5.
                case 10: {
                    MultiButtonChoiceDialog multiButtonChoiceDialog = new MultiButtonChoiceDialog(dlgFont,
                            parent,
                            "Set Load Value",
                            "Set Load Value",
                            new String[]{"Start", "Stop"},
                            value.intValue());
                    if (multiButtonChoiceDialog.okPressed()) {
                        int selectedValue = multiButtonChoiceDialog.getSelectedItem();
                        newscheduledLoad = this.scheduleLoad(selectedLoadDef,
                                loadIndex,
                                enabled,
                                time,
                                selectedValue,
                                timeRelatedToSrSs,
                                weekdays);
                        valueComp.setText(newscheduledLoad.getDisplayValue());
                    }
                }
                break;
                // Labels Enable and Disable, in the opposite order from type 7.
                case 11: {
                    MultiButtonChoiceDialog multiButtonChoiceDialog = new MultiButtonChoiceDialog(dlgFont,
                            parent,
                            "Set Load Value",
                            "Set Load Value",
                            new String[]{"Enable", "Disable"},
                            value.intValue());
                    if (multiButtonChoiceDialog.okPressed()) {
                        int selectedValue = multiButtonChoiceDialog.getSelectedItem();
                        newscheduledLoad = this.scheduleLoad(selectedLoadDef,
                                loadIndex,
                                enabled,
                                time,
                                selectedValue,
                                timeRelatedToSrSs,
                                weekdays);
                        valueComp.setText(newscheduledLoad.getDisplayValue());
                    }
                }
                break;
                // Labels Up and Down, in the opposite order from type 2.
                case 12: {
                    MultiButtonChoiceDialog multiButtonChoiceDialog = new MultiButtonChoiceDialog(dlgFont,
                            parent,
                            "Set Load Value",
                            "Set Load Value",
                            new String[]{"Up", "Down"},
                            value.intValue());
                    if (multiButtonChoiceDialog.okPressed()) {
                        int selectedValue = multiButtonChoiceDialog.getSelectedItem();
                        newscheduledLoad = this.scheduleLoad(selectedLoadDef,
                                loadIndex,
                                enabled,
                                time,
                                selectedValue,
                                timeRelatedToSrSs,
                                weekdays);
                        valueComp.setText(newscheduledLoad.getDisplayValue());
                    }
                }
                break;
                // Labels ON and OFF, in the opposite order from type 1.
                case 13: {
                    MultiButtonChoiceDialog multiButtonChoiceDialog = new MultiButtonChoiceDialog(dlgFont,
                            parent,
                            "Set Load Value",
                            "Set Load Value",
                            new String[]{"ON", "OFF"},
                            value.intValue());
                    if (multiButtonChoiceDialog.okPressed()) {
                        int selectedValue = multiButtonChoiceDialog.getSelectedItem();
                        newscheduledLoad = this.scheduleLoad(selectedLoadDef,
                                loadIndex,
                                enabled,
                                time,
                                selectedValue,
                                timeRelatedToSrSs,
                                weekdays);
                        valueComp.setText(newscheduledLoad.getDisplayValue());
                    }
                }
                break;
                // Returning here also skips the code that enables SAVE and CANCEL, so nothing
                // changes for this type.
                case 101: {
                    //no values available....nothing to do
                    return;
                }
                // Generic numeric load: same whole-step rule with plain "Set Value" captions.
                case 100: {
                    if (selectedLoadDef.getStep() instanceof Double &&
                            ((Double) selectedLoadDef.getStep()).intValue() == ((Double) selectedLoadDef.getStep()).doubleValue()) {
                        SetIntValueStepwiseDialog setNumValueStepwiseDialog = new SetIntValueStepwiseDialog(dlgFont,
                                parent,
                                "Set Value",
                                "Set Value",
                                initialValue.intValue(),
                                selectedLoadDef.getMin().intValue(),
                                selectedLoadDef.getMax().intValue(),
                                selectedLoadDef.getStep().intValue());
                        if (setNumValueStepwiseDialog.okPressed()) {
                            newscheduledLoad = this.scheduleLoad(selectedLoadDef,
                                    loadIndex,
                                    enabled,
                                    time,
                                    new Integer(setNumValueStepwiseDialog.getSelectedValue()),
                                    timeRelatedToSrSs,
                                    weekdays);
                            valueComp.setText(newscheduledLoad.getDisplayValue());
                        }
                    } else {
                        SetDoubleValueStepwiseDialog setDoubleValueStepwiseDialog = new SetDoubleValueStepwiseDialog(new DecimalFormat("#####0.0"),
                                dlgFont,
                                parent,
                                "Set Value",
                                "Set Value",
                                initialValue.doubleValue(),
                                selectedLoadDef.getMin().doubleValue(),
                                selectedLoadDef.getMax().doubleValue(),
                                selectedLoadDef.getStep().doubleValue());
                        if (setDoubleValueStepwiseDialog.okPressed()) {
                            newscheduledLoad = this.scheduleLoad(selectedLoadDef,
                                    loadIndex,
                                    enabled,
                                    time,
                                    new Double(setDoubleValueStepwiseDialog.getSelectedValue()),
                                    timeRelatedToSrSs,
                                    weekdays);
                            valueComp.setText(newscheduledLoad.getDisplayValue());
                        }
                    }
                }
                break;
                default:
                    this.valueLabel.setText("BUG!!!");
            }
        } catch (ModalDialogShownException e) { /* do nothing */ }

        // Only an OK result reaches the helper: an existing entry gets it as the pending
        // replacement, a new row is added.
        if (newscheduledLoad != null) {
            if (sd != null) {
                sd.modified = newscheduledLoad;
                helper.updateSchedule(sd);
            } else {
                helper.addSchedule(newscheduledLoad);
            }
        }
        // Enabled after any dialog, including one that was cancelled.
        this.cancelButton.setEnabled(true);
        this.saveTriggersButton.setEnabled(true);
    }


    /**
     * Builds a fresh Schedule for one row; the type comes from the toggles, not from
     * currentScheduledLoadsType, and null is returned without a project or a selected toggle.
     */
    private Schedule scheduleLoad(LoadDefIface loadDef,
                                       int loadIndex,
                                       boolean enabled,
                                       TimeAbs time,
                                       Number value,
                                       int timeRelatedToSrSs,
                                       int weekDays) {
        Schedule result = null;
        // Without a project no schedule is built and null is returned.
        if (this.deviceProject != null) {
            int type = -1;
            // Daily gives type 2, weekly 3 and date 1, matching the values the toggle listeners
            // store.
            if (this.daily.isSelected())
                type = 2;
            else if (this.weekly.isSelected())
                type = 3;
            else if (this.date.isSelected())
                type = 1;
            else {
                log.error("Invalid Input!!! Type(daily, date, monthly) missing!");
                // With no toggle selected the caller gets null.
                return null;
            }
            // Logs every input at debug level so a wrong schedule can be traced to its source
            // values.
            if (log.isDebugEnabled())
                log.debug("Scheduling Load: loadDef=" + loadDef.getName() +
                        ", loadIndex=" + loadIndex +
                        ", enabled=" + enabled +
                        ", timeAbs=" + time +
                        ", value=" + value +
                        ", weekDays=" + weekDays +
                        ", timeRelatedToSrSs=" + timeRelatedToSrSs);
            // Load id, type and row index form the key that helper.getSchedule later uses to find
            // this schedule.
            result = new Schedule(loadDef.getId(), type, loadIndex);
            // Stores the load definition alongside its id on the schedule.
            result.setLoadDef(loadDef);
            result.setEnabled(enabled);
            // The time is stored as passed; callers build it from the dialog or from an earlier
            // schedule.
            result.setTimeAbs(time);
            result.setValue(value);
            result.setRelatedToSrSs(timeRelatedToSrSs);
            // Weekdays are set for every type; callers pass 0 when there is nothing to carry over.
            result.setWeekdays(weekDays);
        }
        // Null unless a project and a toggle were both present.
        return result;
    }

    /**
     * Page that EXIT returns to.
     */
    public int getBackToPage() {
        return backToPage;
    }

    /**
     * Must be set before EXIT is pressed for EXIT to return to a page other than 0.
     */
    public void setBackToPage(int backToPage) {
        this.backToPage = backToPage;
    }
}
