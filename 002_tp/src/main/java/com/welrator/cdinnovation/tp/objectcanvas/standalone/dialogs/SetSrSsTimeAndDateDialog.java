/*
 * Builds and shows a modal AWT dialog in which the user picks a date, a time of day, optional
 * weekdays, and whether that time is relative to sunrise or sunset. The constructor pre-fills the
 * text fields from the given TimeAbs, or from the current time, and selects the radio box and
 * weekday toggles from the passed codes. It then wires up/down buttons that step each field, and
 * finally packs, centres and shows the dialog. The Set, Clear and Cancel buttons and the window
 * close each set one flag and then hide and dispose the dialog. Set also rebuilds the stored
 * TimeAbs from the fields, and callers read the flags and getters after the dialog has been
 * hidden.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.imagebutton.ImageButton;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.layout.VerticalFlowLayout;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.togglebutton.ToggleButton;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.Utils;
import com.welrator.eib.Schedule;
import com.welrator.eib.TimeAbs;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;

/** Displays a dialog to set a day and time.
 * 
 */
public class SetSrSsTimeAndDateDialog extends ModalDialog {
	private static final long serialVersionUID = -4493524750617493465L;
	/**
	 * These four strings serve both as the visible checkbox labels and as the component names
	 * given with setName.
	 */
	public static final String BEFORE_SS = "Before SS";
    public static final String BEFORE_SR = "Before SR";
    public static final String AFTER_SR = "After SR";
    public static final String AFTER_SS = "After SS";

    private Button okB;
    private Button cancelB;
    private Button clearB;

    /**
     * Each button handler and the window close sets only its own flag and none is ever reset, so
     * after the dialog closes normally exactly one of the three is true.
     */
    private boolean cancelPressed;
    private boolean okPressed;
    private boolean clearPressed;
    /**
     * The three show flags decide which field groups are laid out and how the Set handler treats
     * the hour, minute and second fields.
     */
    private final boolean showDate;
    private final boolean showHrMin;
    private final boolean showSeconds;
    /**
     * Starts as the passed date, or the current time when null was passed. Only the Set handler
     * replaces it, so after Clear, Cancel or closing the window getSelectedDate returns the
     * starting value.
     */
    private TimeAbs calendar;
    /**
     * One group holds all five checkboxes, so selecting any one deselects the others and at most
     * one state is true at a time.
     */
    protected CheckboxGroup cbgSS = new CheckboxGroup();

    protected Checkbox  beforeSR, beforeSS, afterSS, afterSR, noSRSS;

    protected TextField year = new TextField(5);
    protected TextField month = new TextField(2);
    protected TextField day = new TextField(2);
    protected TextField minute = new TextField(2);
    protected TextField hour = new TextField(2);
    protected TextField sec = new TextField(2);

    protected ImageButton yearUp = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/up.png", getClass()));
    protected ImageButton yearDown = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/down.png", getClass()));

    protected ImageButton monthUp = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/up.png", getClass()));
    protected ImageButton monthDown = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/down.png", getClass()));

    protected ImageButton dayUp = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/up.png", getClass()));
    protected ImageButton dayDown = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/down.png", getClass()));

    protected ImageButton minuteUp = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/up.png", getClass()));
    protected ImageButton minuteDown = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/down.png", getClass()));

    protected ImageButton hourUp = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/up.png", getClass()));
    protected ImageButton hourDown = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/down.png", getClass()));

    protected ImageButton secUp = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/up.png", getClass()));
    protected ImageButton secDown = new ImageButton(Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/down.png", getClass()));

    protected ToggleButton  monday = new ToggleButton("Mon" , null, null, false);
    protected ToggleButton  tuesday = new ToggleButton("Tue" , null, null, false);
    protected ToggleButton  wednesday = new ToggleButton("Wed" , null, null, false);
    protected ToggleButton  thursday = new ToggleButton("Thu" , null, null, false);
    protected ToggleButton  friday = new ToggleButton("Fri" , null, null, false);
    protected ToggleButton  saturday = new ToggleButton("Sat" , null, null, false);
    protected ToggleButton  sunday = new ToggleButton("Sun" , null, null, false);
    /**
     * Bit set of days as the constructor received it, with Monday as 0x10 doubling up to Sunday as
     * 0x400. The user's changes live in the toggles, not here; this field only decides whether
     * getSelectedWeekdays reports -1.
     */
    protected int weekdays = 0;

    /** Creates a modal dialog.
     */
    public SetSrSsTimeAndDateDialog
        (Font font, final Frame parent, String title, String msg,
         boolean showD, boolean showHM, boolean showSecs,
         TimeAbs selectedDate, int timeRelatedToSrSs, boolean showWeekdays,
         int weekdays)
        throws ModalDialogShownException
    {
        super(parent, title, true);
        // A null selectedDate falls back to the current time, so the fields always have numbers to
        // show.
        calendar =
            selectedDate != null ? selectedDate : new TimeAbs (Calendar.getInstance());
        this.showDate = showD;
        this.showHrMin = showHM;
        this.showSeconds = showSecs;
        this.weekdays = weekdays;

        // Closing the window counts as Cancel, so callers see cancelPressed true rather than all
        // three flags false.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelPressed = true;
                setVisible (false);
                dispose();
            }
        });

        beforeSR = new Checkbox (BEFORE_SR, cbgSS, false);
        beforeSS = new Checkbox (BEFORE_SS, cbgSS, false);
        afterSS = new Checkbox (AFTER_SS, cbgSS, false);
        afterSR = new Checkbox (AFTER_SR, cbgSS, false);

        beforeSR.setName (BEFORE_SR);
        beforeSS.setName (BEFORE_SS);
        afterSS.setName (AFTER_SS);
        afterSR.setName (AFTER_SR);

        // Created with state true and placed in the same group, so it is the selection unless the
        // switch below picks another box.
        noSRSS =
            new Checkbox ("Not SS/SR related", cbgSS, true);

        beforeSR.setFont(new Font ("Arial", Font.PLAIN, 18));
        beforeSS.setFont(new Font ("Arial", Font.PLAIN, 18));
        afterSS.setFont(new Font ("Arial", Font.PLAIN, 18));
        afterSR.setFont(new Font ("Arial", Font.PLAIN, 18));
        noSRSS.setFont(new Font ("Arial", Font.PLAIN, 18));
        
        // The codes Schedule.BEFORE_SUNRISE to AFTER_SUNSET must match the ones returned by getSelectedTimeRelatedToSrSs,
        // so that a value read back from the dialog can be passed into it again. Any other value,
        // including 0, selects "Not SS/SR related".
        switch (timeRelatedToSrSs) {
        case Schedule.BEFORE_SUNRISE:
                cbgSS.setSelectedCheckbox(beforeSR);
                break;
            case Schedule.AFTER_SUNRISE:
                cbgSS.setSelectedCheckbox(afterSR);
                break;
            case Schedule.BEFORE_SUNSET:
                cbgSS.setSelectedCheckbox(beforeSS);
                break;
            case Schedule.AFTER_SUNSET:
                cbgSS.setSelectedCheckbox(afterSS);
                break;
            default:
                cbgSS.setSelectedCheckbox(noSRSS);
        }

        year.setFont(new Font ("Arial", Font.PLAIN, 18));
        month.setFont(new Font ("Arial", Font.PLAIN, 18));
        day.setFont(new Font ("Arial", Font.PLAIN, 18));
        hour.setFont(new Font ("Arial", Font.PLAIN, 18));
        minute.setFont(new Font ("Arial", Font.PLAIN, 18));
        sec.setFont(new Font ("Arial", Font.PLAIN, 18));

        // All six fields are filled even when their group is hidden. The Set handler reads day,
        // month and year regardless of showDate, so hidden date fields pass the starting date
        // through unchanged.
        year.setText(Integer.toString (calendar.getTimeYear()));
        month.setText(Integer.toString (calendar.getTimeMonth()));
        day.setText(Integer.toString (calendar.getTimeDay()));
        hour.setText(Integer.toString (calendar.getTimeHour()));
        minute.setText(Integer.toString (calendar.getTimeMinute()));
        sec.setText(Integer.toString (calendar.getTimeSecond()));

        setLayout (new BorderLayout());

        // A null or blank message adds no label to the north area, and the font parameter is then
        // not used for anything.
        if (msg != null && msg.trim().length() > 0) {
            MultiLineLabel message = new MultiLineLabel (msg);
            message.setFont(font);
            add ("North", message);
        }

        Panel weekDayPanel = new Panel(new FlowLayout(FlowLayout.LEFT));
        monday.setFont(new Font("Arial", Font.PLAIN, 22));
        tuesday.setFont(new Font("Arial", Font.PLAIN, 22));
        wednesday.setFont(new Font("Arial", Font.PLAIN, 22));
        thursday.setFont(new Font("Arial", Font.PLAIN, 22));
        friday.setFont(new Font("Arial", Font.PLAIN, 22));
        saturday.setFont(new Font("Arial", Font.PLAIN, 22));
        sunday.setFont(new Font("Arial", Font.PLAIN, 22));
                
        weekDayPanel.add(monday);
        weekDayPanel.add(tuesday);
        weekDayPanel.add(wednesday);
        weekDayPanel.add(thursday);
        weekDayPanel.add(friday);
        weekDayPanel.add(saturday);
        weekDayPanel.add(sunday);
        
        Panel timePanel = new Panel (new FlowLayout());

        // Add the date panel
        Panel upDownPanel = new Panel();
        // Date groups are laid out as day.month.year. The "/" separator is added only when the
        // time groups follow.
        if (showDate) {
            upDownPanel.setLayout(new VerticalFlowLayout (2));
            upDownPanel.add(dayUp);
            upDownPanel.add(day);
            upDownPanel.add(dayDown);
            timePanel.add(upDownPanel);
            timePanel.add(new Label("."));
            upDownPanel = new Panel();
            upDownPanel.setLayout(new VerticalFlowLayout (2));
            upDownPanel.add(monthUp);
            upDownPanel.add(month);
            upDownPanel.add(monthDown);
            timePanel.add(upDownPanel);
            timePanel.add(new Label("."));
            upDownPanel = new Panel();
            upDownPanel.setLayout(new VerticalFlowLayout (2));
            upDownPanel.add(yearUp);
            upDownPanel.add(year);
            upDownPanel.add(yearDown);
            timePanel.add(upDownPanel);
            if (showHrMin) 
                timePanel.add(new Label("/"));
        }

        // Add the time panel
        if (showHrMin) {
            upDownPanel = new Panel();
            upDownPanel.setLayout(new VerticalFlowLayout (2));
            upDownPanel.add(hourUp);
            upDownPanel.add(hour);
            upDownPanel.add(hourDown);
            timePanel.add(upDownPanel);
            timePanel.add(new Label(":"));
            upDownPanel = new Panel();
            upDownPanel.setLayout(new VerticalFlowLayout (2));
            upDownPanel.add(minuteUp);
            upDownPanel.add(minute);
            upDownPanel.add(minuteDown);
            timePanel.add(upDownPanel);
            // The seconds group sits inside the showHrMin block, so showSeconds alone never puts a
            // seconds field on screen.
            if (showSeconds) {
                timePanel.add(new Label(":"));
                upDownPanel = new Panel();
                upDownPanel.setLayout(new VerticalFlowLayout (2));
                upDownPanel.add(secUp);
                upDownPanel.add(sec);
                upDownPanel.add(secDown);
                timePanel.add(upDownPanel);
            }
        }

        Panel middlePanel = new Panel (new VerticalFlowLayout());        
        // Toggles are preselected only when the weekday row is shown. For example, weekdays 0x30
        // turns on Mon and Tue, and bits below 0x10 match no toggle and are ignored.
        if (showWeekdays) {
            middlePanel.add (weekDayPanel);
            if ((weekdays & 0x10) != 0)
                monday.setSelected(true);
            if ((weekdays & 0x20) != 0)
                tuesday.setSelected(true);
            if ((weekdays & 0x40) != 0)
                wednesday.setSelected(true);
            if ((weekdays & 0x80) != 0)
                thursday.setSelected(true);
            if ((weekdays & 0x100) != 0)
                friday.setSelected(true);
            if ((weekdays & 0x200) != 0)
                saturday.setSelected(true);
            if ((weekdays & 0x400) != 0)
                sunday.setSelected(true);
        } 
        // The middle column stacks the optional weekday row, the date/time row, and then the four
        // sunrise/sunset boxes.
        middlePanel.add (timePanel);
        timePanel = new Panel (new FlowLayout());
        timePanel.add (beforeSR);
        timePanel.add (beforeSS);
        timePanel.add (afterSR);
        timePanel.add (afterSS);
        middlePanel.add (timePanel);
        add ("Center", middlePanel);
        
        // Add the button panel
        timePanel = new Panel();
        // The "Not SS/SR related" box goes in the bottom row to the left of the buttons, apart
        // from the four relative boxes.
        timePanel.add (noSRSS);
        timePanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 7, 4));
	        okB = new Button (" Set ");
	        okB.setFont(new Font("Arial", Font.PLAIN, 22));
	        okB.addActionListener(new ActionListener()	{
	            public void actionPerformed(ActionEvent e) {
	                okPressed = true;
	                // The result starts from the current time and each field is set in its own try
	                // block. A field whose text does not parse keeps the current-time value while
	                // the others still apply, and milliseconds are never cleared.
	                Calendar c = Calendar.getInstance();
	                try {
	                    c.set (Calendar.DAY_OF_MONTH,
	                           Integer.parseInt(day.getText()));
	                } catch (Exception ee) { }
	                try {
	                    // Calendar.MONTH counts from zero, so the one-based text is reduced by
	                    // one; for example "12" becomes 11, which is December.
	                    c.set (Calendar.MONTH,
	                           Integer.parseInt(month.getText())-1);
	                } catch (Exception ee) { }
	                try {
	                    c.set (Calendar.YEAR,
	                           Integer.parseInt(year.getText()));
	                } catch (Exception ee) { }
	                try {
	                    // When hours and minutes are hidden, both are forced to 0, so the result
	                    // is midnight of the chosen day.
	                    if (showHrMin) {
	                        c.set (Calendar.HOUR_OF_DAY,
	                               Integer.parseInt(hour.getText()));
	                    } else {
	                        c.set (Calendar.HOUR_OF_DAY,0);
	                    }
	                } catch (Exception ee) { }
	                try {
	                    if (showHrMin) {
	                        c.set (Calendar.MINUTE,
	                               Integer.parseInt(minute.getText()));
	                    } else {
	                        c.set (Calendar.MINUTE, 0);
	                    }
	                } catch (Exception ee) { }
	                try {
	                    // Seconds depend only on showSeconds. With showSeconds true but showHrMin
	                    // false, no seconds field is shown, yet seconds are still read from the
	                    // field holding the starting value.
	                    if (showSeconds) {
	                        c.set (Calendar.SECOND,
	                               Integer.parseInt(sec.getText()));
	                    } else {
	                        c.set (Calendar.SECOND, 0);
	                    }
	                } catch (Exception ee) { }
	                // This is the only place calendar changes, and it happens before the dialog is
	                // hidden so the getter sees the new value.
	                calendar = new TimeAbs(c);
	                setVisible (false);
	                dispose();
	           }
	        });
	        timePanel.add(okB);
	        clearB = new Button (" Clear ");
	        clearB.setFont(new Font("Arial", Font.PLAIN, 22));
	        clearB.addActionListener(new ActionListener()	{
	            public void actionPerformed(ActionEvent e) {
	            	// Clear only records the choice and leaves the date, weekday toggles and
	            	// sunrise/sunset selection as they are for the caller to read.
	            	clearPressed = true;
	                setVisible (false);
	                dispose();
	           }
	        });
	        timePanel.add(clearB);
	        cancelB = new Button (" Cancel ");
	        cancelB.setFont(new Font("Arial", Font.PLAIN, 22));
	        cancelB.addActionListener(new ActionListener()	{
	            public void actionPerformed(ActionEvent e) {
	            	cancelPressed = true;
	                setVisible (false);
	                dispose();
	           }
	        });
	        timePanel.add(cancelB);


        add("South", timePanel);

        dayUp.addActionListener(new ActionListener()	{
            public void actionPerformed(ActionEvent e) {
                synchronized (this) {
                    try {
                        // Non-numeric text makes parseInt throw, and the catch below swallows it,
                        // so the field keeps its text and nothing changes.
                        int cur = Integer.parseInt(day.getText());
                        // Wraps 31 to 1 whatever the month, so the field can hold a day such as 31
                        // for a month that has fewer days.
                        if (++cur > 31) cur = 1;
                        day.setText(Integer.toString (cur));
                    } catch (Exception ee) {
                        // Ignore any exceptions
                    }
               }
            }
        });

        dayDown.addActionListener(new ActionListener()	{
            public void actionPerformed(ActionEvent e) {
                synchronized (this) {
                    try {
                        int cur = Integer.parseInt(day.getText());
                        // Wraps downward, so 1 becomes 31.
                        if (--cur < 1) cur = 31;
                        day.setText(Integer.toString (cur));
                    } catch (Exception ee) {
                        // Ignore any exceptions
                    }
               }
            }
        });

        monthUp.addActionListener(new ActionListener()	{
            public void actionPerformed(ActionEvent e) {
                synchronized (this) {
                    try {
                        int cur = Integer.parseInt(month.getText());
                        // Months wrap, so 12 steps up to 1 and 1 steps down to 12.
                        if (++cur > 12) cur = 1;
                        month.setText(Integer.toString (cur));
                    } catch (Exception ee) {
                        // Ignore any exceptions
                    }
               }
            }
        });

        monthDown.addActionListener(new ActionListener()	{
            public void actionPerformed(ActionEvent e) {
                synchronized (this) {
                    try {
                        int cur = Integer.parseInt(month.getText());
                        if (--cur < 1) cur = 12;
                        month.setText(Integer.toString (cur));
                    } catch (Exception ee) {
                        // Ignore any exceptions
                    }
               }
            }
        });

        yearUp.addActionListener(new ActionListener()	{
            public void actionPerformed(ActionEvent e) {
                synchronized (this) {
                    try {
                        int cur = Integer.parseInt(year.getText());
                        // Years clamp instead of wrapping: 10000 stepped up stays 10000.
                        if (++cur > 10000) cur = 10000;
                        year.setText(Integer.toString (cur));
                    } catch (Exception ee) {
                        // Ignore any exceptions
                    }
               }
            }
        });

        yearDown.addActionListener(new ActionListener()	{
            public void actionPerformed(ActionEvent e) {
                synchronized (this) {
                    try {
                        int cur = Integer.parseInt(year.getText());
                        // The lower bound is a clamp too: 1970 stepped down computes 1969 and is
                        // reset to 1970. Typed text below 1970 is not corrected until this button
                        // is pressed.
                        if (--cur < 1970) cur = 1970;
                        year.setText(Integer.toString (cur));
                    } catch (Exception ee) {
                        // Ignore any exceptions
                    }
               }
            }
        });


        hourUp.addActionListener(new ActionListener()	{
            public void actionPerformed(ActionEvent e) {
                synchronized (this) {
                    try {
                        int cur = Integer.parseInt(hour.getText());
                        // Hours wrap 23 to 0 and, below, 0 to 23, matching the 24-hour HOUR_OF_DAY
                        // used by the Set handler.
                        if (++cur > 23) cur = 0;
                        hour.setText(Integer.toString (cur));
                    } catch (Exception ee) {
                        // Ignore any exceptions
                    }
               }
            }
        });

        hourDown.addActionListener(new ActionListener()	{
            public void actionPerformed(ActionEvent e) {
                synchronized (this) {
                    try {
                        int cur = Integer.parseInt(hour.getText());
                        if (--cur < 0) cur = 23;
                        hour.setText(Integer.toString (cur));
                    } catch (Exception ee) {
                        // Ignore any exceptions
                    }
               }
            }
        });

        minuteUp.addActionListener(new ActionListener()	{
            public void actionPerformed(ActionEvent e) {
                synchronized (this) {
                    try {
                        int cur = Integer.parseInt(minute.getText());
                        // Minutes wrap between 59 and 0 in both directions.
                        if (++cur > 59) cur = 0;
                        minute.setText(Integer.toString (cur));
                    } catch (Exception ee) {
                        // Ignore any exceptions
                    }
               }
            }
        });

        minuteDown.addActionListener(new ActionListener()	{
            public void actionPerformed(ActionEvent e) {
                synchronized (this) {
                    try {
                        int cur = Integer.parseInt(minute.getText());
                        if (--cur < 0) cur = 59;
                        minute.setText(Integer.toString (cur));
                    } catch (Exception ee) {
                        // Ignore any exceptions
                    }
               }
            }
        });

        secUp.addActionListener(new ActionListener()	{
            public void actionPerformed(ActionEvent e) {
                synchronized (this) {
                    try {
                        int cur = Integer.parseInt(sec.getText());
                        // Seconds wrap between 59 and 0 the same way minutes do.
                        if (++cur > 59) cur = 0;
                        sec.setText(Integer.toString (cur));
                    } catch (Exception ee) {
                        // Ignore any exceptions
                    }
               }
            }
        });

        secDown.addActionListener(new ActionListener()	{
            public void actionPerformed(ActionEvent e) {
                synchronized (this) {
                    try {
                        int cur = Integer.parseInt(sec.getText());
                        if (--cur < 0) cur = 59;
                        sec.setText(Integer.toString (cur));
                    } catch (Exception ee) {
                        // Ignore any exceptions
                    }
               }
            }
        });




        // Every listener is attached before the dialog becomes visible, and pack must run before
        // center so the centring uses the final size.
        pack();
        com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.center(this);
        setVisible (true);
    }


    /**
     * These getters only report the flags set by the handlers, so they are meaningful after the
     * dialog has been hidden.
     */
    public boolean cancelPressed() {
        return cancelPressed;
    }
    public boolean clearPressed() {
    	return clearPressed;
    }
    public boolean okPressed() {
        return okPressed;
    }
    public TimeAbs getSelectedDate() {
        return calendar;
    }
    /**
     * Returns -1 when the constructor got a negative weekdays value, whether or not the toggles
     * were shown. Otherwise it rebuilds the bit set from the toggles. For example, Mon and Sun on
     * gives 0x410, and a hidden row gives 0 because its toggles are never preselected.
     */
    public int getSelectedWeekdays() {
        int result = -1;
        if (weekdays > -1) {
            result = 0;
            if (monday.isSelected())
                result |= 0x10;
            if (tuesday.isSelected())
                result |= 0x20;
            if (wednesday.isSelected())
                result |= 0x40;
            if (thursday.isSelected())
                result |= 0x80;
            if (friday.isSelected())
                result |= 0x100;
            if (saturday.isSelected())
                result |= 0x200;
            if (sunday.isSelected())
                result |= 0x400;
        }
        return result;
    }
    /**
     * Each of the four relative boxes maps back to the Schedule code the constructor's switch
     * accepts, so the result can be passed into a new dialog. It returns 0 when "Not SS/SR
     * related" is selected.
     */
    public int getSelectedTimeRelatedToSrSs() {
        if (beforeSS.getState())
            return Schedule.BEFORE_SUNSET;
        if (beforeSR.getState())
            return Schedule.BEFORE_SUNRISE;
        if (afterSR.getState())
            return Schedule.AFTER_SUNRISE;
        if (afterSS.getState())
            return Schedule.AFTER_SUNSET;
        return 0;
    }
}
