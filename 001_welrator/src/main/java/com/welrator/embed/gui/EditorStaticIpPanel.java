/*
 * Lets the user edit the device's static IP address, netmask and gateway in three checked text
 * fields with an on-screen digit keypad. Row i pairs LABELS[i] with setting KEYS[i] and fields[i].
 * loadFields fills the fields from SetupIface, and saveFields writes back only the values that
 * changed.
 */
package com.welrator.embed.gui;

import java.awt.Component;
import java.rmi.RemoteException;

//######################################################################
// Panel for the static network address of the device (settings NET_IPADDR, NET_NETMASK, NET_GATEWAY)
public class EditorStaticIpPanel extends EditorBasePanel {

    private static final String IP = "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";
    /**
     * KEYS and LABELS must keep the same length and order, since fields is sized from KEYS and the
     * loop indexes LABELS with the same i.
     */
    private static final String[] KEYS = { "NET_IPADDR", "NET_NETMASK", "NET_GATEWAY" };
    private static final String[] LABELS = { "IP Address:", "Netmask:", "Gateway:" };

    //***********************************************************************************************
    // GUI components
    public  FieldEditorText[]   fields         = new FieldEditorText[KEYS.length];

    public EditorStaticIpPanel(String title) {
        super(title);
        initComponents2();
        initComponents();
    }

    //***********************************************************************************************
    protected void initComponents2() {
        setMinButtonSize(KBD_SIZE);

        for (int i = 0; i < KEYS.length; i++) {
            TLabel label = new TLabel(LABELS[i]);
            label.setFont(fb);
            label.setHorizontalAlignment(4);

            fields[i] = new FieldEditorText();
            fields[i].setFont(fn);
            // An empty field is invalid and shows red, so each address is required; the validator
            // must match the whole text.
            fields[i].setValueEmptyValid(false);
            fields[i].setValidator(IP);
            addRow(label, fields[i]);
        }
        addComment("Valid address is A.B.C.D where A,B,C,D=[0..255]");

        // Empty TLabels fill slots so the four columns line up; KeyButton picks which field each
        // key goes to.
        addButtonRow(new Component[] { new KeyButton("1",'1'), new KeyButton("2",'2'), new KeyButton("3",'3'), new KeyButton("<-",KeyButton.LEFT) });
        addButtonRow(new Component[] { new KeyButton("4",'4'), new KeyButton("5",'5'), new KeyButton("6",'6'), new KeyButton("->",KeyButton.RIGHT) });
        addButtonRow(new Component[] { new KeyButton("7",'7'), new KeyButton("8",'8'), new KeyButton("9",'9'), new TLabel() });
        addButtonRow(new Component[] { new KeyButton(".",'.'), new KeyButton("0",'0'), new TLabel(), new KeyButton("<<",KeyButton.BACKSPACE) });
    }

    //***********************************************************************************************
    protected void loadFields(SetupIface data) {
        if (data == null) return;
        try {
            // A missing setting loads as an empty field.
            for (int i = 0; i < KEYS.length; i++) fields[i].setText(data.getString(KEYS[i], ""));
        } catch (RemoteException r) {
            log.error(r);
        }
    }

    //***********************************************************************************************
    protected boolean saveFields(SetupIface data) {
        if (data == null) return false;
        try {
            boolean res = false;
            for (int i = 0; i < KEYS.length; i++) {
                String str = fields[i].getText().trim();
                // The trimmed text is compared with the stored value, so only changed keys are
                // written and true means at least one was.
                if (!str.equals(data.getString(KEYS[i], ""))) {
                    data.setString(KEYS[i], str);
                    res = true;
                }
            }
            return res;
        } catch (RemoteException r) {
            // A failure part way returns false even if earlier keys were already written.
            log.error(r);
            return false;
        }
    }
}
