/*
 * Editor for the two button hold delays, in seconds, stored as PROJECT_LONGDELAY and
 * PROJECT_ULONGDELAY. Each value is entered through a number field with ±0.25 step buttons and its
 * own range check. A cross-field check keeps the ultra delay above the long delay. Loading clamps
 * stored values into range, and saving writes back only the keys whose values differ.
 */
package com.welrator.embed.gui;

import java.rmi.RemoteException;

public class EditorButtonsDelayPanel extends EditorBasePanel {
    
    //***********************************************************************************************
    // GUI components
    public  FieldEditorNumber   longDelay          = null;
    public  FieldEditorNumber   ulongDelay         = null;
    
    //***********************************************************************************************
    public EditorButtonsDelayPanel(String title) { 
        super(title);
        initComponents2();
        initComponents();
    }


    //***********************************************************************************************
    protected void initComponents2() {
        setMinButtonSize(KBD_SIZE);

        // --- long-delay
        TLabel label = new TLabel("Long Delay:");
        label.setFont(fb);
        label.setHorizontalAlignment(4);

        longDelay = new FieldEditorNumber();
        longDelay.setFont(fn);
        longDelay.setValueEmptyValid(false);
        // Values outside 0.5–5.0 make the editor invalid, which disables OK.
        longDelay.setRange(0.5, 5.0);
        
        // The step buttons move the value by 0.25, for example 1.0 → 1.25.
        FieldEditorIncDecNumber idn = new FieldEditorIncDecNumber(longDelay);
        idn.setStep(0.25);

        addRow(label, idn);
        addComment("Valid range is from 0.5sec to 5.0sec");

        // --- ultra-long-delay
        label = new TLabel("Ultra Delay:");
        label.setFont(fb);
        label.setHorizontalAlignment(4);

        ulongDelay = new FieldEditorNumber();
        ulongDelay.setFont(fn);
        ulongDelay.setValueEmptyValid(false);
        ulongDelay.setRange(0.5, 10.0);
        
        idn = new FieldEditorIncDecNumber(ulongDelay);
        idn.setStep(0.25);
        
        addRow(label, idn);
        addComment("Valid range is from 0.5sec to 10.0sec");
        
        addComment("Ultra-Long delay must be greater than Long-Delay!");
    }
    
    
    //***********************************************************************************************
    protected boolean validateEditor() {
        // The ultra delay must be strictly greater than the long delay, so equal values such as
        // 2.0 and 2.0 keep OK disabled. An empty field gives null and also fails the check.
        Number ld  = longDelay.getValue();
        Number uld = ulongDelay.getValue();
        if ((ld == null) || (uld == null)) return false;
        return (ld.doubleValue() < uld.doubleValue());
    }

    //***********************************************************************************************
    protected void loadFields(SetupIface data) {
        if (data == null) return;
        
        try {
            // An out-of-range long delay resets to 0.5, for example a stored 6.0 is shown as 0.5.
            double val = data.getDouble("PROJECT_LONGDELAY",0.5);
            if ((val < 0.5) || (val > 5.0)) {
                val = 0.5;
            }
            longDelay.setValue(val);
            
            double val2 = data.getDouble("PROJECT_ULONGDELAY",2.5);
            // The ultra delay is checked against the already clamped long delay. For example, a
            // long delay of 1.0 with an ultra delay of 0.8 shows 1.5, while an equal value is
            // kept.
            if ((val2 < val) || (val2 > 10.0)) {
                val2 = val + 0.5;
            }
            ulongDelay.setValue(val2);

        } catch (RemoteException r) {
            log.error(r);
        }
    }

    //***********************************************************************************************
    protected boolean saveFields(SetupIface data) {
        boolean res = false;
        try {
            Number n = longDelay.getValue();
            // The default of -1.0 lies outside both ranges, so a missing key always counts as
            // changed and gets written.
            if (n.doubleValue() != data.getDouble("PROJECT_LONGDELAY",-1.0)) {
                data.setDouble("PROJECT_LONGDELAY",n.doubleValue());
                res = true;
            }
            
            n = ulongDelay.getValue();
            if (n.doubleValue() != data.getDouble("PROJECT_ULONGDELAY",-1.0)) {
                data.setDouble("PROJECT_ULONGDELAY",n.doubleValue());
                res = true;
            }
        } catch (RemoteException r) {
            // Returns false even if the first key was already written before the failure.
            log.error(r);
            res = false;
        }
        return res;
    }
}
