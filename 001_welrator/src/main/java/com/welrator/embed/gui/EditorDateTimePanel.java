/*
 * Edits the controller's date and time, shown and entered either in the controller's local time
 * zone or in GMT. The setup data passed to `loadFields` is kept so that switching the zone combo
 * can redisplay the controller's current time. Text fields accept the formats given by their
 * validators, and an on-screen keypad supplies digits and separators. Saving parses the two fields
 * in the chosen zone and sets the controller clock to the result.
 */
package com.welrator.embed.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

//######################################################################
// Panel for date/time editing
public class EditorDateTimePanel extends EditorBasePanel {
    
    //***********************************************************************************************
    // GUI components
    public  TComboBox           locale         = null;
    public  FieldEditorText     date           = null;
    public  FieldEditorText     time           = null;
    
    /**
     * Null until `loadFields` runs; until then, changing the zone combo does nothing.
     */
    private SetupIface data = null;
    
    public EditorDateTimePanel(String title) { 
        super(title);
        initComponents2();
        initComponents();
    }


    protected void initComponents2() {
        setMinButtonSize(KBD_SIZE);

        // locale
        TLabel label = new TLabel("Use Locale:");
        label.setFont(fb);
        label.setHorizontalAlignment(4);

        String[] localeVals = new String[2];
        localeVals[0] = "Local Time";
        localeVals[1] = "GMT Time";
        
        locale = new TComboBox(localeVals);
        locale.setFont(fn);

        addRow(label, locale);

        // date
        label = new TLabel("Date:");
        label.setFont(fb);
        label.setHorizontalAlignment(4);

        date = new FieldEditorText();
        date.setFont(fn);
        date.setValueEmptyValid(false);
        // Accepts DD-MM-YYYY with years 1900–2099 and days 01–31 for any month. A date such as
        // 31-02-2020 passes here and is rejected later by strict parsing.
        date.setValidator("(0[1-9]|[12][0-9]|3[01])[-](0[1-9]|1[012])[-](19|20)\\d\\d");
        
        addRow(label, date);
        addComment("Valid Date format is DD-MM-YYYY");

        // time
        label = new TLabel("Time:");
        label.setFont(fb);
        label.setHorizontalAlignment(4);

        time = new FieldEditorText();
        time.setFont(fn);
        time.setValueEmptyValid(false);
        // Hours may have one digit, so both 7:05 and 07:05 are valid; seconds are not accepted.
        time.setValidator("(?:2[0-3]|1[0-9]|0?[0-9])\\:(?:[0-5][0-9])");
        
        addRow(label, time);
        addComment("Valid Time format is HH:MM");
        
        addButtonRow(new Component[] { 
            new KeyButton("1",'1'),
            new KeyButton("2",'2'),
            new KeyButton("3",'3'),
            new KeyButton("<-",KeyButton.LEFT)
        });
        addButtonRow(new Component[] { 
            new KeyButton("4",'4'),
            new KeyButton("5",'5'),
            new KeyButton("6",'6'),
            new KeyButton("->",KeyButton.RIGHT)
        });
        addButtonRow(new Component[] { 
            new KeyButton("7",'7'),
            new KeyButton("8",'8'),
            new KeyButton("9",'9'),
            new TLabel()
        });
        addButtonRow(new Component[] { 
            new KeyButton("-",'-'),
            new KeyButton("0",'0'),
            new KeyButton(":",':'),
            new KeyButton("<<",KeyButton.BACKSPACE)
        });
        
        // Changing the zone overwrites the fields with the controller's current time, discarding
        // any typed values.
        locale.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    updateTimeDateEditors();
                }
            });
    }
    
    
    /**
     * One shared GMT zone, created on first use and kept for all panels.
     */
    private static TimeZone GMT = null;
    //***********************************************************************************************
    // shows the controller's current date/time in the selected time zone
    private void updateTimeDateEditors() {
        if (data == null) return;
        try {
            TimeZone tz = null;
            // Any index other than 0, including -1 when nothing is selected, is treated as GMT.
            switch (locale.getSelectedIndex()) {
                default : // 1
                    if (GMT == null) GMT = new SimpleTimeZone(0,"GMT");
                    tz = GMT;
                    break;
                case 0 :
                    tz = data.getTimeZoneLOC(); 
            }
            SimpleDateFormat DF = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat TF = new SimpleDateFormat("HH:mm");
            DF.setTimeZone(tz);
            TF.setTimeZone(tz);
            // Uses the controller's clock rather than the clock of the machine running the panel.
            Date now = new Date(data.getCurrentTimeMillis());
            date.setText(DF.format(now));
            time.setText(TF.format(now));
            
        } catch (RemoteException r) {
            log.error(r);
        }
    }
    
    //***********************************************************************************************
    protected void loadFields(SetupIface data) {
        this.data = data;
        
        if (data == null) {
            return;
        }

        updateTimeDateEditors();
    }

    //***********************************************************************************************
    protected boolean saveFields(SetupIface data) {
        if (data == null) return false;
        
        try {
            TimeZone tz = null;
            switch (locale.getSelectedIndex()) {
                default : // 1
                    if (GMT == null) GMT = new SimpleTimeZone(0,"GMT");
                    tz = GMT;
                    break;
                case 0 :
                    tz = data.getTimeZoneLOC(); 
            }
            SimpleDateFormat DTF  = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            SimpleDateFormat DTF2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            DTF.setTimeZone(tz);
            DTF2.setTimeZone(tz);
            // Strict parsing rejects impossible dates, such as day 31 in February, instead of
            // rolling them into the next month.
            DTF.setLenient(false);
            DTF2.setLenient(false);
            
            Date newDate = null;
            try {
                // The format with seconds is tried first; because the time field never holds
                // seconds, this normally fails and the shorter format below parses the text. For
                // example, "01-02-2024 7:05" is read as 07:05.
                newDate = DTF2.parse(date.getText()+" "+time.getText());
            } catch(Exception p) {}
            if (newDate == null) {
                try {
                    newDate = DTF.parse(date.getText()+" "+time.getText());
                } catch(Exception p) {}
            }
            if (newDate == null) return false;
            data.ctrlSetDateTime(newDate);
            return true;
            
        } catch (RemoteException r) {
            log.error(r);
            return false;
        }
    }
}
