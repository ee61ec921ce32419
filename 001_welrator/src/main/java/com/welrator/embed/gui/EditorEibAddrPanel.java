/*
 * Editor for the controller's KNX individual address and for switching its KNXnet/IP server on or
 * off. The address text field is checked against an X.Y.Z pattern and filled from a numeric
 * keypad. On save, each setting is written only when it differs from the stored value, and the
 * method reports whether anything was written.
 */
package com.welrator.embed.gui;

import java.awt.Component;
import java.rmi.RemoteException;

//######################################################################
// Panel for EIB Address editing
public class EditorEibAddrPanel extends EditorBasePanel {
    
    //***********************************************************************************************
    // GUI components
    public  FieldEditorText     addr           = null;
    public  TComboBox           eibNetServer   = null;
    
    /**
     * Index 0 maps to false and index 1 to true for EIBNET_SERVER.
     */
    private static final String[] eibNetServerVals = { "Disabled","Enabled" };
    
    public EditorEibAddrPanel(String title) { 
        super(title);
        initComponents2();
        initComponents();
    }


    //***********************************************************************************************
    protected void initComponents2() {
        setMinButtonSize(KBD_SIZE);

        // --- knx address
        TLabel label = new TLabel("KNX Address:");
        label.setFont(fb);
        label.setHorizontalAlignment(4);

        addr = new FieldEditorText();
        addr.setFont(fn);
        addr.setValueEmptyValid(false);
        addr.setValidator("(?:(?:1[0-5]|[0-9])\\.){2}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)");
        
        
        addRow(label, addr);
        addComment("Valid KNX address is X.Y.Z where X,Y=[0..15] and Z=[0..255]");


        // --- eibnet/ip server
        label = new TLabel("KNXnet/IP Server:");
        label.setFont(fb);
        label.setHorizontalAlignment(4);

        eibNetServer = new TComboBox(eibNetServerVals);
        eibNetServer.setFont(fn);

        addRow(label, eibNetServer);
        addComment("Enables/Disables KNXnet/IP Server on Controller.");
        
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
            new KeyButton(".",'.'),
            new KeyButton("0",'0'),
            new TLabel(),
            new KeyButton("<<",KeyButton.BACKSPACE)
        });
    }
    
     
    //***********************************************************************************************
    protected void loadFields(SetupIface data) {
        if (data == null) return;
        try {
            // A missing address shows "N/A", which fails the validator and keeps OK disabled until
            // a real address is typed.
            addr.setText(data.getString("EIB_ADDRESS","N/A"));
            
            if (data.getBoolean("EIBNET_SERVER",false)) {
                eibNetServer.setSelectedIndex(1);
            } else {
                eibNetServer.setSelectedIndex(0);
            }

        } catch (RemoteException r) {
            log.error(r);
        }
    }

    //***********************************************************************************************
    protected boolean saveFields(SetupIface data) {
        if (data == null) return false;
        String str = addr.getText();
        // A blank address is never saved and counts as no change.
        if ((str == null) || (str.trim().length() == 0))    return false;
        
        try {
            boolean res = false;
            // If the stored address is absent, `equals` sees a non-matching value and the address
            // is written.
            if (! str.equals(data.getString("EIB_ADDRESS"))) {
                data.setString("EIB_ADDRESS",str);
                res = true;
            }
            
            int en = eibNetServer.getSelectedIndex();
            // Compares the combo's on/off state with the stored boolean and writes only on a
            // difference.
            if ((en != 0) != data.getBoolean("EIBNET_SERVER",false)) {
                data.setBoolean("EIBNET_SERVER",en != 0);
                res = true;
            }
            return res;
            
        } catch (RemoteException r) {
            log.error(r);
            return false;
        }
    }
}
