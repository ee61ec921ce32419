/*
 * Edits the timed schedules of the active project's loads. The left table lists loads, and the
 * middle table shows eight slots for the chosen load and schedule type. The bottom table lists
 * every schedule of every load, with its next fire time. Choosing a load or a type reloads the
 * slots. The slot buttons step a value, delete a slot, or open a modal dialog that edits date,
 * time, weekdays and sunrise/sunset relation. Each change is written to the scheduler and flags
 * the project as changed. The table models read the outer fields tpProject, scheduler, curLoadDef
 * and curScheduleType, so those must be current before any model's updateData runs.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import com.toedter.calendar.JCalendar;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateListener;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateManager;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.eib.DeviceProjectFactoryIface;
import com.welrator.eib.LoadDefIface;
import com.welrator.eib.ObjId;
import com.welrator.eib.Schedule;
import com.welrator.eib.SchedulerIface;
import com.welrator.eib.SchedulerIfaceR;
import com.welrator.eib.TimeAbs;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import org.apache.log4j.Logger;
import org.netbeans.api.project.ui.OpenProjects;

/**
 * The state manager calls projectActivated on this panel when the user switches projects. All
 * Swing state here is touched from listeners and from projectActivated with no locking, so every
 * call is expected on the Swing thread.
 */
public class SchedulePanelNetbeansV2 extends javax.swing.JPanel implements StateListener {
    private static final long serialVersionUID = -5252857106269719986L;
    protected static final Logger log = Logger.getLogger(SchedulePanelNetbeansV2.class);
    
    /**
     * This is the number of slots per load and type. The values table always shows this many rows,
     * and a schedule whose index falls outside 0..NUM_EVENTS-1 is never placed in a slot.
     */
    protected static final int NUM_EVENTS = 8;

    /**
     * This stays null when the NetBeans main project is not a TPProject. Every write path checks
     * it together with scheduler before pushing changes.
     */
    protected TPProject tpProject = null;
    /**
     * This always holds one of the two wrapper classes below, or null. Both overloads for raw
     * interfaces wrap their argument before storing it here.
     */
    protected SchedulerIfaceR scheduler = null;
    
    /**
     * Daily starts pressed because curScheduleType starts at 2. The toggle and the field must
     * agree, or the first click on Daily would be ignored by setScheduleType's no-change check.
     */
    protected JToggleButton butDaily = new JToggleButton("Daily", true);
    protected JToggleButton butWeekly = new JToggleButton("Weekly");
    protected JToggleButton butDate = new JToggleButton("On Date");
    protected ButtonGroup occurence = new ButtonGroup();

    protected JButton butClear = new JButton("Clear");
    protected JButton butDateTime = new JButton("Date/Time");
    protected JButton butValueInc = new JButton("Value Inc");
    protected JButton butValueDec = new JButton("Value Dec");

    /**
     * This placeholder is shown until updateSchedulesForLabel first runs, which happens only after
     * setScheduleType or setLoadDef changes something.
     */
    protected JLabel schedulesFor = new JLabel("Daily Schedules for Load <LOAD>:");

    protected JTable loads = new JTable();
    protected JTable values = new JTable();
    protected JTable trig = new JTable();

    /**
     * The three models are inner classes. They read the panel's fields directly and call back into
     * trigModel, setLoadDef and the tables.
     */
    protected LoadsTableModel loadsModel = new LoadsTableModel();
    protected ValuesTableModel valuesModel = new ValuesTableModel();
    protected TrigTableModel trigModel = new TrigTableModel();

    // Schedule types: 1 - on date, 2 - daily, 3 - weekly
    protected int curScheduleType = 2;
    /**
     * Load definitions are compared by identity (==) here and in setLoadDef, so a reloaded but
     * equal object still counts as a change.
     */
    protected LoadDefIface curLoadDef = null;
    
    /**
     * The order matters. initComponents installs the models and layout that projectActivated's
     * updateData calls use to select rows, and initEvents hooks the selection listeners before
     * that first load.
     */
    public SchedulePanelNetbeansV2() {
        super();

        // The panel registers before reading the current project, so a later switch of the active
        // project reaches projectActivated.
        StateManager.getDefault().addStateListener(this);
        Object mainProject = OpenProjects.getDefault().getMainProject();
        // Any other kind of main project is treated as no project, which leaves every table empty.
        tpProject = mainProject instanceof TPProject ? (TPProject)mainProject : null;

        initComponents();
        initEvents();

        if (tpProject != null) {
            projectActivated(tpProject);
        }
        
        // This sets the initial enabled state of the slot buttons even when no project is open. In
        // that case no selection listener has fired yet.
        updateScheduleButtons();
    }

    /**
     * This builds a GridBagLayout. Column 0 holds the loads table across rows 1 to 4. Column 1
     * stacks the occurrence toggles, the slot label, the slots table and the slot buttons. Rows 5
     * and 6 span both columns for the events table.
     */
    private void initComponents() {
        loads.setModel(loadsModel);
        loads.getTableHeader().setReorderingAllowed(false);
        loads.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        loads.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // The loads table is sortable, so view rows and model rows can differ. That is why
        // getSelectedLoadDef and setSelectedLoadDef convert indices.
        loads.setAutoCreateRowSorter(true);
        JScrollPane loadsScroll = new JScrollPane(loads);
        loadsScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        loadsScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        values.setModel(valuesModel);
        values.getTableHeader().setReorderingAllowed(false);
        // The Enabled and Value columns are fixed at 80 and 100 pixels, so the Scheduled Time/Date
        // column takes any extra width.
        TableColumn col = values.getColumnModel().getColumn(0);
        col.setMinWidth(80);
        col.setMaxWidth(80);
        col = values.getColumnModel().getColumn(2);
        col.setMinWidth(100);
        col.setMaxWidth(100);
        values.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        values.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // The slots table is not sortable, so view row, model row and slot index are the same.
        // setSelectedSchedule and the Date/Time handler use the selected row directly as a slot
        // index.
        values.setAutoCreateRowSorter(false);
        JScrollPane valuesScroll = new JScrollPane(values);
        valuesScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        valuesScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        trig.setModel(trigModel);
        trig.getTableHeader().setReorderingAllowed(false);
        // Columns 1 to 5 (Value, Date, Days, Time, Occurence) get fixed widths, which leaves only
        // the Name column to stretch.
        col = trig.getColumnModel().getColumn(5);
        col.setMinWidth(80);
        col.setMaxWidth(80);
        col = trig.getColumnModel().getColumn(4);
        col.setMinWidth(80);
        col.setMaxWidth(80);
        col = trig.getColumnModel().getColumn(3);
        col.setMinWidth(160);
        col.setMaxWidth(160);
        col = trig.getColumnModel().getColumn(2);
        col.setMinWidth(160);
        col.setMaxWidth(160);
        col = trig.getColumnModel().getColumn(1);
        col.setMinWidth(100);
        col.setMaxWidth(100);
        trig.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        trig.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Sorting can reorder the events rows, so getSelectedTrigger converts the view row back to
        // a model row before reading trigModel.data.
        trig.setAutoCreateRowSorter(true);
        JScrollPane trigScroll = new JScrollPane(trig);
        trigScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        trigScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        // All seven buttons get a width of 100 pixels, with the height taken from Daily's minimum
        // size, so the two button rows line up.
        Dimension dim = butDaily.getMinimumSize();
        dim.setSize(100, dim.getHeight());
        butDaily.setMinimumSize(dim);
        butDaily.setPreferredSize(dim);
        butWeekly.setMinimumSize(dim);
        butWeekly.setPreferredSize(dim);
        butDate.setMinimumSize(dim);
        butDate.setPreferredSize(dim);
        // The group makes the three occurrence toggles mutually exclusive. setScheduleType selects
        // the matching one when the type changes from code.
        occurence.add(butDaily);
        occurence.add(butWeekly);
        occurence.add(butDate);

        butClear.setMinimumSize(dim);
        butClear.setPreferredSize(dim);
        butDateTime.setMinimumSize(dim);
        butDateTime.setPreferredSize(dim);
        butValueInc.setMinimumSize(dim);
        butValueInc.setPreferredSize(dim);
        butValueDec.setMinimumSize(dim);
        butValueDec.setPreferredSize(dim);

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(2, 2, 2, 2);

        c.gridwidth = 1;
        c.gridheight = 1;

        c.anchor = GridBagConstraints.PAGE_START;
        c.fill = GridBagConstraints.HORIZONTAL;

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.5;
        c.weighty = 0.0;
        add(new JLabel("Loads"), c);

        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 0.5;
        c.weighty = 0.0;
        add(new JLabel("Occurence"), c);

        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.gridwidth = 1;
        // A gridheight of 4 lets the loads list run beside the four stacked rows of column 1.
        c.gridheight = 4;
        add(loadsScroll, c);

        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout(FlowLayout.LEADING));
        buttons.add(butDaily);
        buttons.add(butWeekly);
        buttons.add(butDate);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        c.gridx = 1;
        c.gridy = 1;
        c.weightx = 0.5;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        add(buttons, c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 1;
        c.gridy = 2;
        c.weightx = 0.5;
        c.weighty = 0.0;
        add(schedulesFor, c);

        c.fill = GridBagConstraints.BOTH;
        c.gridx = 1;
        c.gridy = 3;
        c.weightx = 0.5;
        c.weighty = 0.5;
        add(valuesScroll, c);

        buttons = new JPanel();
        buttons.setLayout(new FlowLayout(FlowLayout.LEADING));
        buttons.add(butClear);
        buttons.add(butDateTime);
        buttons.add(butValueDec);
        buttons.add(butValueInc);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        c.gridx = 1;
        c.gridy = 4;
        c.weightx = 0.5;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        add(buttons, c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 0;
        c.gridy = 5;
        // The header and the events table span both columns and take all horizontal weight in
        // their rows.
        c.weightx = 1.0;
        c.weighty = 0.0;
        c.gridwidth = 2;
        c.gridheight = 1;
        add(new JLabel("Already Scheduled Events:"), c);


        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 6;
        c.weightx = 1.0;
        c.weighty = 0.5;
        c.gridwidth = 2;
        c.gridheight = 1;
        add(trigScroll, c);
    }

    /**
     * This maps the action commands set in initEvents to schedule types: DAILY gives 2, WEEKLY
     * gives 3, DATE gives 1, and anything else gives 0. For example, pressing Weekly sends
     * "WEEKLY", so setScheduleType(3) reloads the slots for weekly schedules.
     */
    private ActionListener occurenceListener = new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
            int type = 0;
            if ("DAILY".equalsIgnoreCase(actionEvent.getActionCommand()))
                type = 2;
            else if ("WEEKLY".equalsIgnoreCase(actionEvent.getActionCommand()))
                type = 3;
            else if ("DATE".equalsIgnoreCase(actionEvent.getActionCommand()))
                type = 1;
            setScheduleType(type);
        }
    };

    // Should be called only from Swing thread!
    private LoadDefIface getSelectedLoadDef() {
        // The loads table is sortable, so the view row is converted to a model index before
        // indexing loadsModel.data. With no selection this returns null.
        int viewRow = loads.getSelectedRow();
        int modelRow = viewRow >= 0 ? loads.convertRowIndexToModel(viewRow):-1;
        if (modelRow < 0) return null;
        return loadsModel.data.get(modelRow);
    }

    // Should be called only from Swing thread!
    private boolean setSelectedLoadDef(LoadDefIface ld) {
        // indexOf matches by equals(). The model index is then mapped to its view position.
        // Selecting the row fires the loads listener, which calls setLoadDef.
        int idx = loadsModel.data.indexOf(ld);
        if (idx < 0) return false;
        idx = loads.convertRowIndexToView(idx);
        if (idx < 0) return false;
        loads.getSelectionModel().setSelectionInterval(idx, idx);
        return true;
    }

    // Should be called only from Swing thread!
    private Schedule getSelectedSchedule() {
        // This returns null both when nothing is selected and when the selected slot is empty. The
        // Date/Time handler uses that null to decide to create a new schedule.
        int viewRow = values.getSelectedRow();
        int modelRow = viewRow >= 0 ? values.convertRowIndexToModel(viewRow):-1;
        if (modelRow < 0) return null;
        if (valuesModel.data == null) return null;
        if (modelRow >= valuesModel.data.length) return null;
        return valuesModel.data[modelRow];
    }

    // Should be called only from Swing thread!
    private boolean setSelectedSchedule(Schedule s) {
        // Schedules are matched by identity. The slot index is used directly as the selection row
        // because the slots table has no sorter.
        for (int i=0; valuesModel.data != null && i<valuesModel.data.length; i++) {
            if (valuesModel.data[i] == s) {
                values.getSelectionModel().setSelectionInterval(i, i);
                return true;
            }
        }
        return false;
    }

    // Should be called only from Swing thread!
    private Schedule getSelectedTrigger() {
        // The view row is converted because the events table can be sorted. The Trigger's schedule
        // is returned, not the Trigger itself.
        int viewRow = trig.getSelectedRow();
        int modelRow = viewRow >= 0 ? trig.convertRowIndexToModel(viewRow):-1;
        if (modelRow < 0) return null;
        if (trigModel.data == null) return null;
        if (modelRow >= trigModel.data.size()) return null;
        return trigModel.data.get(modelRow).schedule;
    }

    /**
     * Initialize all of the listeners for the UI components.
     */
    private void initEvents() {
        // These are the strings that occurenceListener compares case-insensitively.
        butDaily.setActionCommand("DAILY");
        butWeekly.setActionCommand("WEEKLY");
        butDate.setActionCommand("DATE");

        butDaily.addActionListener(occurenceListener);
        butWeekly.addActionListener(occurenceListener);
        butDate.addActionListener(occurenceListener);

        // This also fires for selections made from code, such as those in
        // LoadsTableModel.updateData and setSelectedLoadDef. setLoadDef ignores a repeat of the
        // current load.
        loads.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                LoadDefIface ld = getSelectedLoadDef();
                setLoadDef(ld);
            }
        });
        // Changing the selected slot only re-evaluates which slot buttons are enabled.
        values.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                Schedule s = getSelectedSchedule();
                updateScheduleButtons();
            }
        });
        // Clicking an event moves the editor to that event. The order is load first, then type,
        // then slot, because each of the first two may reload the slot array. setSelectedSchedule
        // matches by identity, so the slot is selected only if the reloaded array holds this same
        // Schedule object.
        trig.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                Schedule s = getSelectedTrigger();
                if (s == null) return;

                setSelectedLoadDef(s.getLoadDef());
                setScheduleType(s.getType());

                setSelectedSchedule(s);
            }
        });

        // Lowers the value one step, with LoadDefIface.Helper.valueDown applying the load's rules.
        // Both tables are refreshed and the buttons re-evaluated, which disables Dec once the
        // minimum is reached. The schedule is then written to the scheduler. A RemoteException
        // from setSchedule is caught, and the project is still flagged as changed.
        butValueDec.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                Schedule s = getSelectedSchedule();
                if (s == null) return; // Impossible state -- throw exception!

                Number v = s.getValue();
                v = LoadDefIface.Helper.valueDown(v, s.getLoadDef());
                s.setValue(v);

                valuesModel.refreshSchedule(s);
                trigModel.refreshSchedule(s);

                updateScheduleButtons();

                if (scheduler != null && tpProject != null) {
                    try {
                        scheduler.setSchedule(s);
                    } catch (RemoteException re) {
                    }
                    tpProject.setEibProjectChanged(true);
                }
            }
        });
        // This mirrors Value Dec, but valueUp raises the value, and Inc is disabled once the
        // load's maximum is reached.
        butValueInc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                Schedule s = getSelectedSchedule();
                if (s == null) return; // Impossible state -- throw exception!

                Number v = s.getValue();
                v = LoadDefIface.Helper.valueUp(v, s.getLoadDef());
                s.setValue(v);

                valuesModel.refreshSchedule(s);
                trigModel.refreshSchedule(s);

                updateScheduleButtons();

                if (scheduler != null && tpProject != null) {
                    try {
                        scheduler.setSchedule(s);
                    } catch (RemoteException re) {
                    }
                    tpProject.setEibProjectChanged(true);
                }
            }
        });
        // When the selected slot is empty, a new Schedule is built for the current load and type.
        // Its index is the selected row and its value starts at the load's minimum. The dialog is
        // modal, so setVisible blocks until it closes. Only on OK is the schedule added to or
        // refreshed in both tables and sent to the scheduler. A new schedule whose dialog is
        // cancelled is simply dropped.
        butDateTime.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                boolean isNew = false;
                Schedule s = getSelectedSchedule();
                if (s == null) {
                    // The view row is the slot index because the slots table is unsorted.
                    // updateScheduleButtons enables this button only for rows 0..NUM_EVENTS-1, so
                    // the index fits the slot array.
                    int idx = values.getSelectedRow();
                    if (curLoadDef == null) {
                        updateScheduleButtons();
                        return;
                    }

                    s = new Schedule(curLoadDef.getId(), curScheduleType, idx);
                    s.setLoadDef(curLoadDef);
                    s.setValue(curLoadDef.getMin());
                    isNew = true;
                }

                DateTimeDialog dlg = new DateTimeDialog(
                        Utils.getTopLevelParent(SchedulePanelNetbeansV2.this));
                // The dialog copies the schedule into its controls now. It writes changes back
                // into this same object only when OK is pressed.
                dlg.setSchedule(s);
                dlg.setVisible(true);
                if (dlg.isOkPressed()) {
                    if (isNew) {
                        valuesModel.addSchedule(s);
                        trigModel.addSchedule(s);
                    } else {
                        valuesModel.refreshSchedule(s);
                        trigModel.refreshSchedule(s);
                    }
                    if (scheduler != null && tpProject != null) {
                        try {
                            scheduler.setSchedule(s);
                        } catch (RemoteException re) {
                        }
                        tpProject.setEibProjectChanged(true);
                    }
                    updateScheduleButtons();
                }
            }
        });
        // Deletes the selected slot after the user confirms. The scheduler is keyed by load id,
        // type and index. The slots model is cleared by index and the events model by identity.
        // None of this runs without both a scheduler and a project, so the tables then keep the
        // row.
        butClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                Schedule s = getSelectedSchedule();
                if (s == null) {
                    updateScheduleButtons();
                    return;
                }

                if (NetbeansUtil.showConfirmationDialog("Are you sure?", "Delete Schedule...")) {
                    if (scheduler != null && tpProject != null) {
                        try {
                            scheduler.delSchedule(s.getLoadDefId(), s.getType(), s.getIndex());
                        } catch (RemoteException re) {
                        }

                        valuesModel.delSchedule(s.getIndex());
                        trigModel.delSchedule(s);

                        updateScheduleButtons();

                        tpProject.setEibProjectChanged(true);
                    }
                }
            }
        });
    }

    /**
     * Sets the scheduler for schedule display. Can be null!
     * No events are fired!
     *
     * @param scheduler The scheduler to show schedules for!
     */
    public void setSchedulerIface(SchedulerIfaceR scheduler) {
        // This only stores the scheduler. It reloads nothing, so callers such as projectActivated
        // must call the models' updateData afterwards.
        if (this.scheduler != scheduler) {
            this.scheduler = scheduler;
        }
    }

    /**
     * Sets the scheduler for schedule display. Can be null!
     * No events are fired!
     *
     * @param scheduler The scheduler to show schedules for!
     */
    public void setSchedulerIface(SchedulerIface scheduler) {
        // A SchedulerIface is wrapped so that the panel always works through SchedulerIfaceR. If
        // the current wrapper already wraps this exact instance, no new wrapper is made and the
        // stored scheduler stays the same object. A null argument clears the scheduler.
        if (scheduler == null) {
            setSchedulerIface((SchedulerIfaceR)null);
            return;
        }
        if (this.scheduler instanceof SchedulerIfaceWrapper) {
            if (((SchedulerIfaceWrapper)this.scheduler).iface != scheduler)  {
                setSchedulerIface( new SchedulerIfaceWrapper(scheduler) );
            }
        } else {
            setSchedulerIface( new SchedulerIfaceWrapper(scheduler) );
        }
    }

    /**
     * Sets the scheduler for schedule display. Can be null!
     * No events are fired!
     *
     * @param scheduler The scheduler to show schedules for!
     */
    public void setSchedulerIface(DeviceProjectFactoryIface scheduler) {
        // This works the same way as the SchedulerIface overload, but wraps a
        // DeviceProjectFactoryIface. Its getLoadDefs supplies the load array.
        if (scheduler == null) {
            setSchedulerIface((SchedulerIfaceR)null);
            return;
        }
        if (this.scheduler instanceof SchedulerIfaceFromDaviceProjectWrapper) {
            if (((SchedulerIfaceFromDaviceProjectWrapper)this.scheduler).iface != scheduler)  {
                setSchedulerIface( new SchedulerIfaceFromDaviceProjectWrapper(scheduler) );
            }
        } else {
            setSchedulerIface( new SchedulerIfaceFromDaviceProjectWrapper(scheduler) );
        }
    }

    /**
     * State manager's hook for notification when user changes the project
     * it is currently working on, this method is called and the GUI is
     * refreshed to show what the project scheduler is!
     *
     * @param project The new active project.
     */
    public void projectActivated(TPProject project) {
        // While a main project is still open, a null activation is ignored. Otherwise the project
        // and its scheduler replace the current ones. All three models are then reloaded, because
        // setSchedulerIface itself refreshes nothing.
        if (OpenProjects.getDefault().getMainProject() != null && project == null) {
            // A main project is still open, so a deactivation call is ignored.
            log.debug("project activate call ignored!");
            return;
        }
        if (project != null) {
            this.tpProject = project;

            setSchedulerIface(project.getEibProject());
        } else {
            tpProject = null;

            // The cast is needed because a bare null would be ambiguous among the three
            // setSchedulerIface overloads. It selects the SchedulerIface one.
            setSchedulerIface( (SchedulerIface)null);
        }

        // Update ALL UI component data!
        trigModel.updateData();
        loadsModel.updateData();
        valuesModel.updateData();
    }

    /**
     * This builds the title above the slots table. For example, type 3 with a load named Hall
     * gives "Weekly Schedules for Load Hall:". Type 0 has no prefix and gives "Schedules for Load
     * Hall:".
     */
    private void updateSchedulesForLabel() {
        StringBuilder sb = new StringBuilder();
        switch (curScheduleType) {
            case 1: sb.append("On Date "); break;
            case 2: sb.append("Daily "); break;
            case 3: sb.append("Weekly "); break;
        }
        sb.append("Schedules");
        if (curLoadDef != null) {
            sb.append(" for Load ");
            sb.append(curLoadDef.getName());
        }
        sb.append(":");
        schedulesFor.setText(sb.toString());
    }

    /**
     * On an empty slot, only Date/Time can be enabled, and only when the row is a valid slot and a
     * load is chosen. On a filled slot, Inc and Dec follow the value's position within the load's
     * range. For example, with min 0, max 100 and value 100, Inc is off and Dec is on.
     */
    private void updateScheduleButtons() {
        Schedule s = getSelectedSchedule();
        if (s == null) {
            butValueInc.setEnabled(false);
            butValueDec.setEnabled(false);
            butClear.setEnabled(false);
            if (values.getSelectedRow() >= 0 && values.getSelectedRow() < NUM_EVENTS && curLoadDef != null) {
                butDateTime.setEnabled(true);
            } else {
                butDateTime.setEnabled(false);
            }
        } else {
            // This reads s.getLoadDef(), so the schedule must carry its load definition. The
            // Date/Time handler sets it on new schedules, and TrigTableModel.updateData sets it on
            // the schedules it fetches.
            if (s.getValue().doubleValue() >= s.getLoadDef().getMax().doubleValue()) {
                butValueInc.setEnabled(false);
            } else {
                butValueInc.setEnabled(true);
            }
            if (s.getValue().doubleValue() <= s.getLoadDef().getMin().doubleValue()) {
                butValueDec.setEnabled(false);
            } else {
                butValueDec.setEnabled(true);
            }
            butClear.setEnabled(true);
            butDateTime.setEnabled(true);
        }
    }

    /**
     * setSelected on a toggle does not fire ActionEvents, so syncing the button here does not
     * re-enter occurenceListener. For type 0 no case matches and the toggles are left as they are.
     */
    protected void setScheduleType(int type) {
        if (type == curScheduleType) return; // No change!
        curScheduleType = type;
        switch (curScheduleType) {
            case 1: butDate.setSelected(true); break;
            case 2: butDaily.setSelected(true); break;
            case 3: butWeekly.setSelected(true); break;
        }
        valuesModel.updateData();
        updateSchedulesForLabel();
        updateScheduleButtons();
    }

    /**
     * After a load change, the slots are reloaded for that load, then the label and buttons
     * follow.
     */
    protected void setLoadDef(LoadDefIface loadDef) {
        if (curLoadDef == loadDef) return; // No change!
        curLoadDef = loadDef;
        valuesModel.updateData();
        updateSchedulesForLabel();
        updateScheduleButtons();
    }

    /**
     * Rows come from the data list rather than from DefaultTableModel's own storage. That is why
     * getRowCount, getValueAt and isCellEditable are overridden.
     */
    protected class LoadsTableModel extends DefaultTableModel {
        protected ArrayList<LoadDefIface> data = new ArrayList<LoadDefIface>();

        protected LoadsTableModel() {
            super();
            super.addColumn("Load Name");
        }

        public int getRowCount() {
            // data is still null while DefaultTableModel's constructor runs, because field
            // initializers run after super(). This check covers any call made to the override at
            // that point.
            return data != null ? data.size() : 0;
        }

        public Object getValueAt(int row, int col) {
            if (row >= 0 && row < data.size()) {
                LoadDefIface ld = data.get(row);
                // The leading space pads the cell text. The other models use the same convention.
                return " " + ld.getName();
            }

            return "Load Name row#"+row+" col#"+col;
        }

        public boolean isCellEditable(int row, int col) {
            return false;
        }

        /**
         * This rebuilds the list from the project's load definitions and notes where the current
         * load sits, matched by identity. The change event clears the selection, so the load is
         * then selected again. When the current load is gone, the first load becomes current, or
         * none if the list is empty. For example, with loads [A, B, C] and B current, foundIndex
         * is 1 and row 1 is reselected.
         */
        protected void updateData() {
            boolean found = false;
            int foundIndex = -1;

            data.clear();
            // Without a project the list stays empty. curLoadDef is left as it is on this path.
            if (tpProject == null) {
                fireTableDataChanged();
                return;
            }
            Iterator<LoadDefIface> iter = tpProject.getEibProject().getLoadDefs();
            while (iter.hasNext()) {
                LoadDefIface ld = iter.next();
                if (curLoadDef == ld) {
                    found = true;
                    foundIndex = data.size();
                }
                data.add(ld);
            }

            fireTableDataChanged();

            if (!found) {
                if (!data.isEmpty()) {
                    // setLoadDef runs before the row is selected. When the selection listener then
                    // calls setLoadDef itself, it finds no change and does not reload twice.
                    setLoadDef(data.get(0));
                    loads.getSelectionModel().setSelectionInterval(0, 0);
                } else {
                    setLoadDef(null);
                }
            } else {
                loads.getSelectionModel().setSelectionInterval(foundIndex, foundIndex);
            }
        }
    }
    
    /**
     * Each array element is one slot, indexed by Schedule.getIndex(). A null element is an empty
     * row, and getValueAt shows it blank.
     */
    protected class ValuesTableModel extends DefaultTableModel {
        /**
         * The literal length must stay equal to NUM_EVENTS. getRowCount and the loops use
         * NUM_EVENTS while rows index this array.
         */
        protected Schedule [] data = new Schedule[8];

        protected ValuesTableModel() {
            super();
            addColumn("Enabled");
            addColumn("Scheduled Time/Date");
            addColumn("Value");
        }

        public int getRowCount() {
            return SchedulePanelNetbeansV2.NUM_EVENTS;
        }

        public Object getValueAt(int row, int col) {
            if (data == null || row >= data.length) return null;
            if (data[row] == null) return null;
            // With no load chosen, every row renders blank, even if stale slots remain.
            if (curLoadDef == null) return null;

            Schedule s = data[row];
            switch (col) {
                case 0:
                    // getColumnClass reports Boolean for this column, so the table draws it as a
                    // checkbox.
                    return s.isEnabled();
                case 1:
                    // TYPE_DATE (on date) shows the date as well; daily and weekly show time and days
                    // only.
                    if (s.getType() == Schedule.TYPE_DATE)
                        return " " + s.getDisplayDate() + " " +
                                s.getDisplayTime() + " " + s.getDisplayDays();
                    else
                        return " " + s.getDisplayTime() + " " + s.getDisplayDays();
                case 2:
                    return " " + s.getDisplayValue();
            }
            return "Value row#"+row+" col#"+col;
        }

        /**
         * Only the Enabled checkbox of a filled slot is editable. Value and time change only
         * through the buttons and the dialog.
         */
        public boolean isCellEditable(int row, int col) {
            if (data == null || row >= data.length) return false;
            if (data[row] == null) return false;
            if (curLoadDef == null) return false;
            
            if (col == 0) return true;
            
            return false;
        }

        public Class<?> getColumnClass(int col) {
            switch (col) {
                case 0: return Boolean.class;
                default: return Object.class;
            }
        }

        /**
         * Toggling Enabled updates the schedule in place and repaints its row and its row in the
         * events table. It then writes the schedule to the scheduler and flags the project.
         * super.setValueAt is never called, so DefaultTableModel's own cell storage is not used.
         */
        public void setValueAt(Object value, int row, int col) {
            if (data == null || row >= data.length) return;
            if (data[row] == null) return;
            if (curLoadDef == null) return;
            
            Schedule s = data[row];
            if (col == 0 && value instanceof Boolean) {
                s.setEnabled((Boolean)value);
                fireTableCellUpdated(row, col);

                trigModel.refreshSchedule(s);

                if (scheduler != null && tpProject != null) {
                    try {
                        scheduler.setSchedule(s);
                    } catch (RemoteException re) {
                    }
                    tpProject.setEibProjectChanged(true);
                }
            }
        }

        /**
         * The slots are cleared before the remote call, so a failed fetch leaves an empty table.
         * Only schedules of the current type whose index lies in 0..NUM_EVENTS-1 are kept. For
         * example, under Daily, a schedule with type 2 and index 3 fills slot 3, and one with type
         * 3 and index 0 is skipped. A later schedule with a duplicate index overwrites an earlier
         * one.
         */
        protected void updateData() {
            if (tpProject == null || scheduler == null || curLoadDef == null) {
                for (int i=0; i<NUM_EVENTS; i++) {
                    data[i] = null;
                }
                fireTableDataChanged();
                return;
            }
            
            try {
                for (int i=0; i<NUM_EVENTS; i++) {
                    data[i] = null;
                }
                Schedule [] sch = scheduler.getSchedules(curLoadDef.getId());
                for (int i=0; sch != null && i<sch.length; i++) {
                    Schedule cur = sch[i];
                    if (cur == null) continue;
                    if (cur.getType() != curScheduleType) continue;
                    if (cur.getIndex() < 0 || cur.getIndex() >= NUM_EVENTS) continue;
                    data[cur.getIndex()] = cur;
                }
            } catch (RemoteException re) {
                // Should never happen!
                SchedulePanelNetbeansV2.log.fatal("Imposible!", re);
            }
            fireTableDataChanged();
        }

        /**
         * This repaints the row holding this exact Schedule object. It does nothing when the
         * schedule belongs to another load or type and is not shown.
         */
        protected void refreshSchedule(Schedule s) {
            for (int i=0; data != null && i<data.length; i++) {
                if (data[i] == s) {
                    fireTableRowsUpdated(i, i);
                    return;
                }
            }
        }

        /**
         * This is ignored unless the schedule matches the current type and the load by identity.
         * s.getIndex() must lie within the array. The Date/Time handler ensures this by deriving
         * the index from an enabled row.
         */
        protected void addSchedule(Schedule s) {
            if (s == null) return;
            if (s.getType() != curScheduleType) return;
            if (s.getLoadDef() != curLoadDef) return;

            data[s.getIndex()] = s;
            fireTableRowsUpdated(s.getIndex(), s.getIndex());
        }

        /**
         * Out-of-range indices are ignored. The row stays in the table and simply shows blank,
         * because getRowCount is fixed.
         */
        protected void delSchedule(int index) {
            if (index < 0 || data == null || index >= data.length) return;

            data[index] = null;
            
            fireTableRowsUpdated(index, index);
        }
    }

    /**
     * Holds one row of the events table. fireTime is the schedule's next firing, computed from
     * today's midnight and the sunrise/sunset calculator. refreshSchedule recomputes it.
     */
    protected class Trigger {
        String key;
        LoadDefIface loadDef;
        Schedule schedule;
        TimeAbs fireTime;
    }

    /**
     * Dispatches on the runtime type of the first value. Strings compare lexicographically,
     * Numbers by their double values, and TimeAbs by its own compareTo. Any other type throws
     * IllegalArgumentException. The second value is cast to the first one's type.
     */
    protected class TrigTableComparator implements Comparator {
        TrigTableModel model;
        int col;

        protected TrigTableComparator(TrigTableModel model, int col) {
            this.model = model;
            this.col = col;
        }

        public int compare(Object o1, Object o2) {
            if (o1 instanceof String) {
                return ((String)o1).compareTo((String)o2);
            } else if (o1 instanceof Number) {
                return Double.compare(((Number)o1).doubleValue(), ((Number)o2).doubleValue());
            } else if (o1 instanceof TimeAbs) {
                return ((TimeAbs)o1).compareTo(o2);
            } else {
                throw new IllegalArgumentException("BUG! Unsupported types for comparison!");
            }
        }
    }
    /**
     * Because useToString returns true, the sorter passes each cell's string form to the
     * comparator. With the padded strings of TrigTableModel, " 10" sorts before " 9" since '1' is
     * less than '9'.
     */
    protected class TrigTableRowSorter extends TableRowSorter<TrigTableModel> {
        TrigTableModel model;
        
        protected TrigTableRowSorter(TrigTableModel model) {
            super(model);
            this.model = model;
        }

        protected boolean useToString(int column) {
            return true;
        }

        public Comparator<?> getComparator(int column) {
            return new TrigTableComparator(model, column);
        }
    }
    /**
     * Holds one Trigger per schedule across all loads. sssr and today are set by updateData and
     * reused by refreshSchedule and addSchedule, so they stay null until updateData has run with a
     * scheduler.
     */
    protected class TrigTableModel extends DefaultTableModel {
        ArrayList<Trigger> data = new ArrayList<Trigger>();
        TimeAbs.CalcSunsetSunrise sssr = null;
        TimeAbs today = null;

        public boolean isCellEditable(int row, int columnIndex) {
            return false;
        }

        protected TrigTableModel() {
            super();
            addColumn("Name");
            addColumn("Value");
            addColumn("Date");
            addColumn("Days");
            addColumn("Time");
            addColumn("Occurence");
        }

        public int getRowCount() {
            return data != null ? data.size() : 0;
        }

        public Object getValueAt(int row, int col) {
            if (row < 0 || row >= data.size()) return null;
            Trigger t = data.get(row);
            switch (col) {
                case 0: 
                    // A disabled schedule stays in the list. Its name gets a suffix so it still
                    // appears but is marked.
                    if (t.schedule.isEnabled()) {
                        return " " + t.loadDef.getName();
                    } else {
                        return " " + t.loadDef.getName() + " (DISABLED)";
                    }
                case 1: return " " + t.schedule.getDisplayValue();
                case 2: return " " + t.schedule.getDisplayDate();
                case 3: return " " + t.schedule.getDisplayDays();
                case 4: return " " + t.schedule.getDisplayTime();
                case 5: return " " + t.schedule.getDisplayOccurence();
            }
            return "Value row#"+row+" col#"+col;
        }

        /**
         * The list is rebuilt from the scheduler, not from the project's loads. Each schedule gets
         * its load definition if it lacks one, and its value is clamped into [min, max], with null
         * becoming min. For example, with min 0 and max 100, a value of 130 becomes 100 and -5
         * becomes 0. On a RemoteException the triggers built so far stay listed.
         */
        protected void updateData() {
            data.clear();
            if (tpProject == null || scheduler == null) {
                fireTableDataChanged();
                return;
            }
            try {
                Double lat = scheduler.getLatitude();
                Double lon = scheduler.getLongitude();

                TimeZone tz = scheduler.getControllerCurrentTimeZone();
                // The controller's time zone is preferred. The JVM default is used only when the
                // scheduler reports none.
                if (tz == null) tz = TimeZone.getDefault();

                // Fixed fallback coordinates are used when the scheduler reports no latitude or no
                // longitude.
                if (lat != null && lon != null) {
                    sssr = new TimeAbs.CalcSunsetSunrise(lat, lon, tz);
                } else {
                    sssr = new TimeAbs.CalcSunsetSunrise(42.7, 23.3, tz);
                }

                // today is midnight of the current date in the controller's zone. It is the base
                // from which every Trigger's next fire time is computed.
                today = new TimeAbs(Calendar.getInstance(tz));
                today.setTime(0, 0, 0);

                LoadDefIface [] lds = scheduler.getLoadDefsArray();
                for (int i=0; lds != null && i<lds.length; i++) {
                    if (lds[i] == null) continue;

                    Schedule [] sch = scheduler.getSchedules(lds[i].getId());
                    for (int j=0; sch != null && j<sch.length; j++) {
                        if (sch[j] == null) continue;

                        LoadDefIface ld = lds[i];
                        Schedule s = sch[j];
                        // Attaching the load definition to the fetched schedule lets
                        // updateScheduleButtons and the events selection listener read
                        // getLoadDef() from it later.
                        if (s.getLoadDef() == null) s.setLoadDef(ld);

                        Number val = s.getValue();
                        if (val != null) {
                            if (val.doubleValue() < ld.getMin().doubleValue()) {
                                s.setValue(ld.getMin());
                            } else if (val.doubleValue() > ld.getMax().doubleValue()) {
                                s.setValue(ld.getMax());
                            }
                        } else {
                            s.setValue(ld.getMin());
                        }

                        Trigger trig = new Trigger();
                        trig.loadDef = ld;
                        trig.schedule = s;
                        trig.fireTime = s.getNextFireTime(today, sssr);
                        trig.key = s.getKey();
                        
                        data.add(trig);
                    }
                }

                fireTableDataChanged();
            } catch (RemoteException re) {
                // Should never happen!
                SchedulePanelNetbeansV2.log.error("Failed to load triggers", re);
                fireTableDataChanged();
            }
        }

        /**
         * Scans the whole table data and if it finds the provided schedule it
         * updates it. Returns true if the schedule is found or false otherwise.
         *
         * @param s The schedule to scan for.
         * @return True if the schedule was found otherwise false.
         */
        protected boolean refreshSchedule(Schedule s) {
            // The schedule is matched by identity. Its fire time is recomputed with the stored
            // today and sssr before its row is repainted.
            if (s == null) return false; // Impossible state -- throw error?

            int idx = 0;
            for (Trigger t : data) {
                if (t.schedule == s) {
                    t.fireTime = s.getNextFireTime(today, sssr);
                    fireTableRowsUpdated(idx, idx);
                    return true;
                }
                idx++;
            }

            return false;
        }

        /**
         * Scans the whole table for the provided schedule.
         * If it is not found a new row is added, otherwise it is refreshed!
         * 
         * @param s The schedule to add or refresh!
         */
        protected void addSchedule(Schedule s) {
            // Trying a refresh first means a schedule already listed is updated rather than added
            // as a second row.
            if (s == null) return;
            if (refreshSchedule(s)) return;

            Trigger trig = new Trigger();
            trig.loadDef = s.getLoadDef();
            trig.schedule = s;
            trig.fireTime = s.getNextFireTime(today, sssr);
            trig.key = s.getKey();

            int idx = data.size();
            data.add(trig);
            fireTableRowsInserted(idx, idx);
        }

        /**
         * The row index is counted alongside the iterator, so the delete event names the removed
         * model row.
         */
        protected void delSchedule(Schedule s) {
            if (s == null) return; // Impossible state -- throw error?

            Iterator<Trigger> iter = data.iterator();
            int idx = 0;
            while (iter.hasNext()) {
                Trigger t = iter.next();
                if (t.schedule == s) {
                    iter.remove();
                    fireTableRowsDeleted(idx, idx);
                    return;
                }
                idx++;
            }
        }
    }

    /**
     * Adapts a DeviceProjectFactoryIface to SchedulerIfaceR. Its getLoadDefs serves as
     * getLoadDefsArray and the rest delegate by name. iface is kept so setSchedulerIface can tell
     * whether the same source is already wrapped.
     */
    private static class SchedulerIfaceFromDaviceProjectWrapper implements SchedulerIfaceR {
        DeviceProjectFactoryIface iface;

        SchedulerIfaceFromDaviceProjectWrapper(DeviceProjectFactoryIface iface) {
            this.iface = iface;
        }

        public LoadDefIface[] getLoadDefsArray() throws RemoteException {
            return iface.getLoadDefs();
        }

        public Schedule[] getSchedules(ObjId loadDefId) throws RemoteException {
            return iface.getSchedules(loadDefId);
        }

        public void delSchedule(ObjId loadDefId, int type, int index) throws RemoteException {
            iface.delSchedule(loadDefId, type, index);
        }

        public void setSchedule(Schedule schedule) throws RemoteException {
            iface.setSchedule(schedule);
        }

        public Double getLatitude() throws RemoteException {
            return iface.getLatitude();
        }

        public Double getLongitude() throws RemoteException {
            return iface.getLongitude();
        }

        public long getControllerCurrentTimeMillis() throws RemoteException {
            return iface.getControllerCurrentTimeMillis();
        }

        public TimeZone getControllerCurrentTimeZone() throws RemoteException {
            return iface.getControllerCurrentTimeZone();
        }
    }
    /**
     * Adapts a SchedulerIface to SchedulerIfaceR by plain delegation. iface is compared by
     * identity in setSchedulerIface to avoid rewrapping.
     */
    private static class SchedulerIfaceWrapper implements SchedulerIfaceR {
        SchedulerIface iface;

        SchedulerIfaceWrapper(SchedulerIface iface) {
            this.iface = iface;
        }

        public LoadDefIface[] getLoadDefsArray() throws RemoteException {
            return iface.getLoadDefsArray();
        }

        public Schedule[] getSchedules(ObjId loadDefId) throws RemoteException {
            return iface.getSchedules(loadDefId);
        }

        public void delSchedule(ObjId loadDefId, int type, int index) throws RemoteException {
            iface.delSchedule(loadDefId, type, index);
        }

        public void setSchedule(Schedule schedule) throws RemoteException {
            iface.setSchedule(schedule);
        }

        public Double getLatitude() throws RemoteException {
            return iface.getLatitude();
        }

        public Double getLongitude() throws RemoteException {
            return iface.getLongitude();
        }

        public long getControllerCurrentTimeMillis() throws RemoteException {
            return iface.getControllerCurrentTimeMillis();
        }

        public TimeZone getControllerCurrentTimeZone() throws RemoteException {
            return iface.getControllerCurrentTimeZone();
        }
    }

    /**
     * A modal editor for one Schedule. The caller calls setSchedule, then setVisible(true), which
     * blocks. It then reads isOkPressed. The schedule is changed only when OK is pressed.
     */
    public class DateTimeDialog extends JDialog {
        Schedule s;

        JCalendar calendar = new JCalendar();

        // Time related elements...
        JSpinner time = new JSpinner(new SpinnerDateModel());

        // Day of week related UI elements...
        JCheckBox monday = new JCheckBox("Mon");
        JCheckBox tuesday = new JCheckBox("Tue");
        JCheckBox wednesday = new JCheckBox("Wed");
        JCheckBox thursday = new JCheckBox("Thu");
        JCheckBox friday = new JCheckBox("Fri");
        JCheckBox saturday = new JCheckBox("Sat");
        JCheckBox sunday = new JCheckBox("Sun");

        // SR/SS related UI elements...
        JRadioButton notSrSs = new JRadioButton("Not Related");
        JRadioButton beforeSr = new JRadioButton("Before SR");
        JRadioButton afterSr = new JRadioButton("After SR");
        JRadioButton beforeSs = new JRadioButton("Before SS");
        JRadioButton afterSs = new JRadioButton("After SS");

        // Buttons
        JButton butOk = new JButton("OK");
        JButton butCancel = new JButton("Cancel");

        boolean isOkPressed = false;

        public DateTimeDialog(Frame owner) {
            // The true argument makes the dialog modal, which the Date/Time handler relies on to
            // read the result right after setVisible.
            super(owner, true);
            initComponents();
            Utils.center(this);
        }

        private void initComponents() {
            setTitle("Schedule Date & Time Settings");
            setAlwaysOnTop(true);
            getContentPane().setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();

            c.insets = new Insets(2, 2, 2, 2);

            c.weightx = 0.0;
            c.weighty = 0.0;

            JPanel panel = new JPanel();
            panel.setBorder(BorderFactory.createTitledBorder("Schedule Date:"));
            panel.add(calendar);
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.CENTER;
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.gridheight = 3;
            getContentPane().add(panel, c);

            c.gridwidth = 1;
            c.gridheight = 1;

            JPanel buttons = new JPanel();
            buttons.setLayout(new FlowLayout(FlowLayout.LEADING));
            buttons.setBorder(BorderFactory.createTitledBorder("Days Of Week:"));
            buttons.add(monday);
            buttons.add(tuesday);
            buttons.add(wednesday);
            buttons.add(thursday);
            buttons.add(friday);
            buttons.add(saturday);
            buttons.add(sunday);
            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridx = 1;
            c.gridy = 0;
            getContentPane().add(buttons, c);

            panel = new JPanel();
            panel.setBorder(BorderFactory.createTitledBorder("Schedule Time:"));
            panel.add(time);
            // The spinner edits a full Date but displays only 24-hour hours, minutes and seconds.
            time.setFont(new Font("DialogInput", Font.PLAIN, 20));
            time.setEditor(new JSpinner.DateEditor(time, "HH:mm:ss"));
            c.fill = GridBagConstraints.BOTH;
            c.gridx = 1;
            c.gridy = 1;
            c.weighty = 1.0;
            getContentPane().add(panel, c);

            c.fill = GridBagConstraints.NONE;
            c.weighty = 0.0;
            buttons = new JPanel();
            buttons.setLayout(new FlowLayout(FlowLayout.LEADING));
            buttons.setBorder(BorderFactory.createTitledBorder("SR-Sunrise/SS-Sunset:"));
            ButtonGroup grp = new ButtonGroup();
            buttons.add(notSrSs);
            grp.add(notSrSs);
            buttons.add(beforeSr);
            grp.add(beforeSr);
            buttons.add(afterSr);
            grp.add(afterSr);
            buttons.add(beforeSs);
            grp.add(beforeSs);
            buttons.add(afterSs);
            grp.add(afterSs);
            c.fill = GridBagConstraints.HORIZONTAL;
            c.gridx = 1;
            c.gridy = 2;
            getContentPane().add(buttons, c);

            Dimension dim = butCancel.getMinimumSize();
            dim.setSize(100, dim.getHeight());
            butCancel.setMinimumSize(dim);
            butCancel.setPreferredSize(dim);
            butOk.setMinimumSize(dim);
            butOk.setPreferredSize(dim);
            buttons = new JPanel();
            buttons.setLayout(new FlowLayout(FlowLayout.LEADING));
            buttons.add(butCancel);
            buttons.add(butOk);
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.LINE_END;
            c.gridx = 0;
            c.gridy = 3;
            c.gridwidth = 2;
            c.gridheight = 1;
            getContentPane().add(buttons, c);

            pack();

            // Cancel closes the dialog without calling updateSchedule, so the schedule keeps its
            // prior settings.
            butCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    isOkPressed = false;
                    setVisible(false);
                    dispose();
                }
            });
            // updateSchedule runs before the flag is set and the dialog closes. By the time
            // setVisible returns to the caller, the schedule already holds the edits.
            butOk.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    updateSchedule();
                    isOkPressed = true;
                    setVisible(false);
                    dispose();
                }
            });
            // Closing the window counts as Cancel.
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    isOkPressed = false;
                    setVisible(false);
                    dispose();
                }
            });
        }

        /**
         * Loads the schedule into the controls. The calendar is active only for on-date schedules
         * and the weekdays only for weekly ones, so a daily schedule uses just time and
         * sunrise/sunset. For example, weekdays 0x30 check Mon and Tue. A null schedule disables
         * the calendar and the weekdays and leaves time and sunrise/sunset untouched.
         */
        void setSchedule(Schedule s) {
            this.s = s;

            // The calendar is enabled only for on-date schedules (TYPE_DATE); with no stored time it
            // starts at the current date.
            if (s != null && s.getType() == Schedule.TYPE_DATE) {
                calendar.setEnabled(true);
                if (s.getTimeAbs() != null) {
                    calendar.setCalendar(s.getTimeAbs().getCalendar());
                } else {
                    calendar.setCalendar(Calendar.getInstance());
                }
            } else {
                calendar.setEnabled(false);
            }

            // Weekday checkboxes apply only to weekly schedules (TYPE_WEEKLY); for other types they are
            // cleared and disabled.
            if (s != null && s.getType() == Schedule.TYPE_WEEKLY) {
                monday.setEnabled(true);
                tuesday.setEnabled(true);
                wednesday.setEnabled(true);
                thursday.setEnabled(true);
                friday.setEnabled(true);
                saturday.setEnabled(true);
                sunday.setEnabled(true);

                // Weekday bit flags: Monday 0x10 ... Sunday 0x400
                int wd = s.getWeekdays();
                monday.setSelected((wd & 0x10) != 0);
                tuesday.setSelected((wd & 0x20) != 0);
                wednesday.setSelected((wd & 0x40) != 0);
                thursday.setSelected((wd & 0x80) != 0);
                friday.setSelected((wd & 0x100) != 0);
                saturday.setSelected((wd & 0x200) != 0);
                sunday.setSelected((wd & 0x400) != 0);
            } else {
                monday.setEnabled(false);
                tuesday.setEnabled(false);
                wednesday.setEnabled(false);
                thursday.setEnabled(false);
                friday.setEnabled(false);
                saturday.setEnabled(false);
                sunday.setEnabled(false);

                monday.setSelected(false);
                tuesday.setSelected(false);
                wednesday.setSelected(false);
                thursday.setSelected(false);
                friday.setSelected(false);
                saturday.setSelected(false);
                sunday.setSelected(false);
            }

            if (s != null) {
                // With no stored time, the spinner starts at the current time.
                TimeAbs t = s.getTimeAbs();
                if (t != null) {
                    time.setValue(t.getCalendar().getTime());
                } else {
                    time.setValue(new Date());
                }

                // If the stored value matches none of the cases, no radio is selected.
                // updateSchedule then sets nothing, and the schedule keeps that value.
                switch (s.getRelatedToSrSs()) {
                    case 0: notSrSs.setSelected(true); break;
                    case Schedule.BEFORE_SUNRISE: beforeSr.setSelected(true); break;
                    case Schedule.AFTER_SUNRISE: afterSr.setSelected(true); break;
                    case Schedule.BEFORE_SUNSET: beforeSs.setSelected(true); break;
                    case Schedule.AFTER_SUNSET: afterSs.setSelected(true); break;
                }
            }
        }

        /**
         * The spinner's Date is read in the JVM default zone. For on-date schedules, it is
         * combined with the calendar's date through TimeAbs(d, t). Weekdays are ORed together for
         * weekly schedules, so Mon plus Fri gives 0x10 | 0x100 = 0x110. Any other type gets 0.
         */
        private void updateSchedule() {
            if (s == null) return;

            TimeAbs t = new TimeAbs((Date)time.getValue(), TimeZone.getDefault());
            if (s.getType() == Schedule.TYPE_DATE) {
                TimeAbs d = new TimeAbs(calendar.getCalendar());
                t = new TimeAbs(d, t);
            }
            s.setTimeAbs(t);

            // At most one radio is selected because they share a ButtonGroup, so at most one of
            // these calls takes effect.
            if (notSrSs.isSelected()) s.setRelatedToSrSs(0);
            if (beforeSr.isSelected()) s.setRelatedToSrSs(Schedule.BEFORE_SUNRISE);
            if (afterSr.isSelected()) s.setRelatedToSrSs(Schedule.AFTER_SUNRISE);
            if (beforeSs.isSelected()) s.setRelatedToSrSs(Schedule.BEFORE_SUNSET);
            if (afterSs.isSelected()) s.setRelatedToSrSs(Schedule.AFTER_SUNSET);

            if (s.getType() == Schedule.TYPE_WEEKLY) {
                int wd = 0;
                if (monday.isSelected()) wd = wd | 0x10;
                if (tuesday.isSelected()) wd = wd | 0x20;
                if (wednesday.isSelected()) wd = wd | 0x40;
                if (thursday.isSelected()) wd = wd | 0x80;
                if (friday.isSelected()) wd = wd | 0x100;
                if (saturday.isSelected()) wd = wd | 0x200;
                if (sunday.isSelected()) wd = wd | 0x400;
                s.setWeekdays(wd);
            } else {
                s.setWeekdays(0);
            }
        }

        /**
         * This stays false unless OK was the way the dialog closed.
         */
        public boolean isOkPressed() {
            return isOkPressed;
        }
    }
}
