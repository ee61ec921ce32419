/*
 * Shows a modal dialog with an optional message and a drop-down list, and reports which entry the
 * user confirmed. The constructor builds the UI, shows the dialog and blocks until OK, Cancel or
 * closing the window hides it. The caller then reads okPressed(), cancelPressed() and
 * getSelectedItem().
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class DropDownChoiceDialog extends ModalDialog implements ActionListener, ItemListener {
    
    private Choice thisChoice;
    private Button okB;
    private Button cancelB;
    private boolean cancelPressed;
    private boolean okPressed;
    /**
     * Starts as the caller's preselected value and changes only when OK is pressed, so after
     * Cancel or a window close it still holds the original value.
     */
    private String selectedItem;
    
    /** Creates a new instance of DropDownChoiceDialog */
    public DropDownChoiceDialog(Font font, Frame parent, String title, String msg,
            String[] items, String selectedItem) throws ModalDialogShownException {
        super( parent, title, true );
        this.selectedItem = selectedItem;
        
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelPressed = true;
                setVisible(false);
                dispose();
            }
        });
        
        setLayout(new BorderLayout());
        Panel panel = new Panel(); panel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5) );
        
        // A message that is null or only whitespace leaves the message label out entirely.
        if(msg!=null && msg.trim().length()>0) {
            MultiLineLabel message = new MultiLineLabel(msg);
            message.setFont(font);
            panel.add( message );
        }
        
        thisChoice = new Choice(); thisChoice.setFont(font);
        thisChoice.addItemListener(this);
        // items is read directly, so it must not be null; entries appear in array order.
        for(int i=0; i<items.length; i++) {
            thisChoice.addItem(items[i]);
        }
        thisChoice.select(selectedItem);
        panel.add(thisChoice);
        
        add("North",panel);
        
        panel = new Panel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT,7,4) );
        okB = new Button(" OK "); okB.setFont( new Font("Arial",Font.PLAIN,22) );
        okB.addActionListener(this);
        panel.add(okB);
        cancelB = new Button(" Cancel "); cancelB.setFont(new Font("Arial",Font.PLAIN,22) );
        cancelB.addActionListener(this);
        panel.add(cancelB);
        
        add("South", panel );
        
        pack();
        Utils.center(this);
        setVisible(true);
    }
    

    /**
     * Serves both buttons. Only OK copies the choice's current item into selectedItem. Either
     * button closes the dialog, which ends the blocking setVisible(true) in the constructor.
     */
    public void actionPerformed(ActionEvent e) {
        if( e.getSource() == cancelB ) {
            cancelPressed = true;
        }
        else if( e.getSource() == okB ) {
            okPressed = true;
            selectedItem = thisChoice.getSelectedItem();
        }
        setVisible(false);
        dispose();
    }

    public void itemStateChanged(ItemEvent e) {
    }
    
    public boolean cancelPressed() {
        return cancelPressed;
    }
    
    public boolean okPressed() {
        return okPressed;
    }
    
    public String getSelectedItem() {
        return selectedItem;
    }
    
}
