/*
 * Shows a dialog for picking a date, a time or both, with a text field and an up and a down button
 * for each shown part, and turns the entries into a Date when OK is pressed. The constructor seeds
 * a Calendar from the given Date or the current time and fills the fields from it. It then builds
 * the panels, wires every button and shows the dialog itself. The spinner buttons only rewrite
 * field text, and the Calendar changes only in the OK handler, which parses each field back in.
 * Callers then read okPressed, cancelPressed and getSelectedDate, which report what the OK, Cancel
 * and close handlers left behind.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.imagebutton.ImageButton;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.layout.VerticalFlowLayout;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.Utils;

import java.awt.BorderLayout;
import java.awt.Button;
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
import java.util.Date;

public class SetTimeAndDateDialog extends ModalDialog
{
    private Button okB, cancelB;
    /**
     * Both start false and each close path sets one of them: OK sets okPressed, while Cancel and
     * the window close box set cancelPressed.
     */
    private boolean cancelPressed, okPressed;
    /**
     * Fixed in the constructor, they decide which field groups are laid out and whether the OK
     * handler reads the time parts from the fields or forces them to zero.
     */
    private final boolean showDate, showHrMin, showSeconds;
    /**
     * Holds the initial date and, after OK, the edited one. Fields the dialog never sets, such as
     * milliseconds, keep the value they had when this calendar was filled.
     */
    private Calendar calendar;
    
    /**
     * Each field holds plain decimal text. The year field is five columns wide and the others two,
     * and the month text is 1-based, unlike Calendar.MONTH.
     */
    protected TextField year = new TextField(5);
    protected TextField month = new TextField(2);
    protected TextField day = new TextField(2);
    protected TextField minute = new TextField(2);
    protected TextField hour = new TextField(2);
    protected TextField sec = new TextField(2);
    
    /**
     * Each button loads its own copy of one of two icon resources, up for increment and down for
     * decrement.
     */
    protected ImageButton yearUp = new ImageButton( Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/up.png", this.getClass()) );
    protected ImageButton yearDown = new ImageButton( Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/down.png", this.getClass()) );
    protected ImageButton monthUp = new ImageButton( Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/up.png", this.getClass()) );
    protected ImageButton monthDown = new ImageButton( Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/down.png", this.getClass()) );
    protected ImageButton dayUp = new ImageButton( Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/up.png", this.getClass()) );
    protected ImageButton dayDown = new ImageButton( Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/down.png", this.getClass()) );
    protected ImageButton minuteUp = new ImageButton( Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/up.png", this.getClass()) );
    protected ImageButton minuteDown = new ImageButton( Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/down.png", this.getClass()) );
    protected ImageButton hourUp = new ImageButton( Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/up.png", this.getClass()) );
    protected ImageButton hourDown = new ImageButton( Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/down.png", this.getClass()) );
    protected ImageButton secUp = new ImageButton( Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/up.png", this.getClass()) );
    protected ImageButton secDown = new ImageButton( Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/standalone/down.png", this.getClass()) );    
    
    public SetTimeAndDateDialog(Font font, Frame parent, String title, String msg, boolean showD, boolean showHM, boolean showSecs, Date selectedDate) throws ModalDialogShownException
    {
        super(parent, title, true);
        
        // Starts at the current time in the default zone and locale, and a null selectedDate
        // leaves it there.
        calendar = Calendar.getInstance();
        if (selectedDate != null)
            calendar.setTime(selectedDate);
        
        showDate = showD;
        showHrMin = showHM;
        showSeconds = showSecs;
                
        addWindowListener( new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelPressed = true;
                setVisible(false);
                dispose();
            }
        });
        
        year.setFont(new Font("Arial", Font.PLAIN, 18));
        month.setFont(new Font("Arial", Font.PLAIN, 18));
        day.setFont(new Font("Arial", Font.PLAIN, 18));
        hour.setFont(new Font("Arial", Font.PLAIN, 18));
        minute.setFont(new Font("Arial", Font.PLAIN, 18));
        sec.setFont(new Font("Arial", Font.PLAIN, 18));
       
        year.setText( Integer.toString(calendar.get(Calendar.YEAR)) );
        // Calendar.MONTH counts from 0, so 1 is added for display and subtracted again in the OK
        // handler: January shows as 1.
        month.setText( Integer.toString(calendar.get(Calendar.MONTH)+1) );
        day.setText( Integer.toString(calendar.get(Calendar.DAY_OF_MONTH)) );
        // HOUR_OF_DAY gives the 24-hour value 0 to 23, matching the wrap limits of the hour
        // buttons.
        hour.setText( Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)) );
        minute.setText( Integer.toString(calendar.get(Calendar.MINUTE)) );
        sec.setText( Integer.toString(calendar.get(Calendar.SECOND)) );
        
        setLayout( new BorderLayout() );
        
        // A null, empty or blank message adds no label, leaving the North area empty.
        if (msg != null  &&  msg.trim().length() > 0)
        {
            MultiLineLabel message = new MultiLineLabel(msg);
            message.setFont(font);
            this.add("North", message);
        }
        
        // Groups appear left to right as day.month.year, then a slash, then hour:minute and
        // optionally :second. upDownPanel is recreated for every group so each field sits between
        // its own pair of buttons.
        Panel panel = new Panel();
        {
            panel.setLayout( new FlowLayout() );
        
            Panel upDownPanel = new Panel();
        
            // Hidden date fields are still parsed by the OK handler, so the date keeps its initial
            // value.
            if (showDate)
            {
                upDownPanel.setLayout(new VerticalFlowLayout(2));
                upDownPanel.add(dayUp);
                upDownPanel.add(day);
                upDownPanel.add(dayDown);
                panel.add(upDownPanel);
            
                panel.add(new Label("."));
            
                upDownPanel = new Panel();
                upDownPanel.setLayout(new VerticalFlowLayout(2));
                upDownPanel.add(monthUp);
                upDownPanel.add(month);
                upDownPanel.add(monthDown);
                panel.add(upDownPanel);

                panel.add(new Label("."));

                upDownPanel = new Panel();
                upDownPanel.setLayout(new VerticalFlowLayout(2));
                upDownPanel.add(yearUp);
                upDownPanel.add(year);
                upDownPanel.add(yearDown);
                panel.add(upDownPanel);

                // The slash only appears when a time group follows the date.
                if (showHrMin)
                    panel.add(new Label("/"));
            }
        
            if (showHrMin)
            {
                upDownPanel = new Panel();
                upDownPanel.setLayout(new VerticalFlowLayout(2));
                upDownPanel.add(hourUp);
                upDownPanel.add(hour);
                upDownPanel.add(hourDown);
                panel.add(upDownPanel);

                panel.add(new Label(":"));

                upDownPanel = new Panel();
                upDownPanel.setLayout(new VerticalFlowLayout(2));
                upDownPanel.add(minuteUp);
                upDownPanel.add(minute);
                upDownPanel.add(minuteDown);
                panel.add(upDownPanel);

                // Seconds are nested in the hour-minute branch, so showSeconds without showHrMin
                // lays out no seconds field.
                if (showSeconds)
                {
                    panel.add(new Label(":"));
                    
                    upDownPanel = new Panel();
                    upDownPanel.setLayout(new VerticalFlowLayout(2));
                    upDownPanel.add(secUp);
                    upDownPanel.add(sec);
                    upDownPanel.add(secDown);
                    panel.add(upDownPanel);                
                }
            }
        }
        add("Center", panel);
        
        panel = new Panel();
        { 
            panel.setLayout( new FlowLayout(FlowLayout.RIGHT, 7, 4) );
            
            okB = new Button(" OK ");
            okB.setFont(new Font("Arial", Font.PLAIN, 22));
            okB.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Set before any parsing, so it reads true even if no field parses.
                    okPressed = true;

                    // Each field is parsed in its own try, so bad text such as an empty field or
                    // letters skips only that one set and keeps the calendar's earlier value. The
                    // sets are resolved together when getTime runs, and a default Calendar is
                    // lenient, so day 31 with month 2 rolls over into March instead of failing.
                    try {
                        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day.getText()));
                    }
                    catch (Exception ee) {
                    }

                    try {
                        calendar.set(Calendar.MONTH, Integer.parseInt(month.getText())-1);
                    }
                    catch (Exception ee) {
                    }

                    try {
                        calendar.set(Calendar.YEAR, Integer.parseInt(year.getText()));
                    }
                    catch (Exception ee) {
                    }
                                        
                    // With the time hidden, hour and minute are reset to 0, so the result is
                    // midnight of the chosen day rather than the initial time.
                    try {
                        if (showHrMin)
                            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour.getText()));
                        else
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                    }
                    catch (Exception ee) {
                    }

                    try {
                        if (showHrMin)
                            calendar.set(Calendar.MINUTE, Integer.parseInt(minute.getText()));
                        else
                            calendar.set(Calendar.MINUTE, 0);
                    }
                    catch (Exception ee) {
                    }

                    // Seconds follow showSeconds alone. With showSeconds set but showHrMin not,
                    // the unshown sec field still holds its initial text, which is parsed back, so
                    // the initial second is kept.
                    try {
                        if (showSeconds)
                            calendar.set(Calendar.SECOND, Integer.parseInt(sec.getText()));
                        else
                            calendar.set(Calendar.SECOND, 0);
                    }
                    catch (Exception ee) {
                    }
                    
                    // Hiding ends the display begun at the end of the constructor, and dispose
                    // then releases the window's native resources.
                    setVisible(false);
                    dispose();
                }
            });    
            panel.add(okB);
                        
            cancelB = new Button(" Cancel ");
            cancelB.setFont(new Font("Arial", Font.PLAIN, 22));
            cancelB.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Cancel leaves the calendar untouched, so getSelectedDate still returns the
                    // initial date.
                    cancelPressed = true;
                    setVisible(false);
                    dispose();
                }
            });    
            panel.add(cancelB);
        }
        add("South", panel);
        
        // Day wraps between 31 and 1 whatever the month: 31 up gives 1, and 1 down gives 31.
        // Impossible dates are left for the lenient calendar, and text that does not parse makes
        // the press do nothing.
        dayUp.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                try {
                    int cur = Integer.parseInt(day.getText());
                    cur++;
                    if (cur > 31) cur=1;
                    day.setText(Integer.toString(cur));
                }
                catch (Exception ee) {
                }
            }
        });
        
        dayDown.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                try {
                    int cur = Integer.parseInt(day.getText());
                    cur--;
                    if (cur < 1) cur=31;
                    day.setText(Integer.toString(cur));
                }
                catch (Exception ee) {
                }
            }
        });
        
        // Month wraps 12 up to 1 and 1 down to 12.
        monthUp.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                try {
                    int cur = Integer.parseInt(month.getText());
                    cur++;
                    if (cur > 12) cur=1;
                    month.setText(Integer.toString(cur));
                }
                catch (Exception ee) {
                }
            }
        });
        
        monthDown.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                try {
                    int cur = Integer.parseInt(month.getText());
                    cur--;
                    if (cur < 1) cur=12;
                    month.setText(Integer.toString(cur));
                }
                catch (Exception ee) {
                }
            }
        });
        
        // Unlike the other parts, the year is clamped instead of wrapped, so pressing up at 10000
        // stays at 10000.
        yearUp.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                try {
                    int cur = Integer.parseInt(year.getText());
                    cur++;
                    if (cur > 10000) cur=10000;
                    year.setText(Integer.toString(cur));
                }
                catch (Exception ee) {
                }
            }
        });
        
        // Pressing down stops at 1970, so a typed 1965 becomes 1970 on the next press. Typed years
        // outside 1970 to 10000 are only pulled into range by a button press, and OK parses them
        // as typed.
        yearDown.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                try {
                    int cur = Integer.parseInt(year.getText());
                    cur--;
                    if (cur < 1970) cur=1970;
                    year.setText(Integer.toString(cur));
                }
                catch (Exception ee) {
                }
            }
        });
        
        // Hour wraps on the 24-hour clock, 23 up to 0 and 0 down to 23.
        hourUp.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                try {
                    int cur = Integer.parseInt(hour.getText());
                    cur++;
                    if (cur > 23) cur=0;
                    hour.setText(Integer.toString(cur));
                }
                catch (Exception ee) {
                }
            }
        });
        
        hourDown.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                try {
                    int cur = Integer.parseInt(hour.getText());
                    cur--;
                    if (cur < 0) cur=23;
                    hour.setText(Integer.toString(cur));
                }
                catch (Exception ee) {
                }
            }
        });
        
        // Minutes and seconds wrap between 59 and 0 in the same way.
        minuteUp.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                try {
                    int cur = Integer.parseInt(minute.getText());
                    cur++;
                    if (cur > 59) cur=0;
                    minute.setText(Integer.toString(cur));
                }
                catch (Exception ee) {
                }
            }
        });
        
        minuteDown.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                try {
                    int cur = Integer.parseInt(minute.getText());
                    cur--;
                    if (cur < 0) cur=59;
                    minute.setText(Integer.toString(cur));
                }
                catch (Exception ee) {
                }
            }
        });
        
        secUp.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                try {
                    int cur = Integer.parseInt(sec.getText());
                    cur++;
                    if (cur > 59) cur=0;
                    sec.setText(Integer.toString(cur));
                }
                catch (Exception ee) {
                }
            }
        });
        
        secDown.addActionListener( new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                try {
                    int cur = Integer.parseInt(sec.getText());
                    cur--;
                    if (cur < 0) cur=59;
                    sec.setText(Integer.toString(cur));
                }
                catch (Exception ee) {
                }
            }
        });
        
        // Sizes the dialog to the panels just added before it is centred, so centring works with
        // the packed size.
        pack();
                    
        com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils.center(this);
        
        // The constructor shows the dialog itself, so callers need no separate show call after
        // creating it.
        setVisible(true);
    }
    
    /**
     * True after Cancel or the window close box.
     */
    public boolean cancelPressed()
    {
        return cancelPressed;
    }
    
    public boolean okPressed()
    {
        return okPressed;
    }
    
    /**
     * Returns the initial date unless OK was pressed; after OK it reflects the parsed fields,
     * resolved leniently.
     */
    public Date getSelectedDate()
    {
        return calendar.getTime();
    }   
}
