/*
 * Shows a modal dialog with an optional header and one toggle button per item, which behave as a
 * group where only one can be selected. The constructor builds the UI, shows the dialog and blocks
 * until OK, Cancel or closing the window hides it. itemStateChanged keeps the single selection,
 * and OK turns the selected button into an index. The caller then reads okPressed(),
 * cancelPressed() and getSelectedItem().
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.layout.VerticalFlowLayout;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.togglebutton.ToggleButton;

import java.awt.BorderLayout;
import java.awt.Button;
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
import java.util.Iterator;
import java.util.LinkedList;

public class MultiButtonChoiceDialog extends ModalDialog implements ActionListener, ItemListener {
    
    /**
     * Holds the toggle buttons in item order, so a button's position here is the index that OK
     * reports.
     */
    private LinkedList choiceButtons;
    private Button okB;
    private Button cancelB;
    private boolean cancelPressed;
    private boolean okPressed;
    /**
     * An index into items. It starts as the caller's preselection and changes only when OK finds a
     * selected button.
     */
    private int selectedItem;
    
    private Font headerFont = new Font("Arial",Font.PLAIN,18);
    private Font buttonsFont = new Font("Arial",Font.PLAIN,22);
    private Font buttonsFontSelected = new Font("Arial",Font.BOLD,22);

    /** Creates a new instance of MultiButtonChoiceDialog */
    public MultiButtonChoiceDialog(Font buttonsFont, Frame parent, String title, String header,
            String[] items, int selectedItem) throws ModalDialogShownException {
        super( parent, title, true );
        choiceButtons = new LinkedList();
        this.selectedItem = selectedItem;
        // A null font keeps the 22-point plain default, which is used for the item buttons and for
        // OK and Cancel.
        if( buttonsFont != null ) this.buttonsFont = buttonsFont;
        
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelPressed = true;
                setVisible(false);
                dispose();
            }
        });
        
        setLayout(new BorderLayout());
        Panel panel = new Panel(); panel.setLayout(new VerticalFlowLayout(2) );
        
        if(header!=null && header.trim().length()>0) {
            MultiLineLabel message = new MultiLineLabel(header);
            message.setFont(headerFont);
            panel.add( message );
        }
        
        // A null items array gives a dialog with no choice buttons; OK then leaves selectedItem at
        // its initial value.
        if( items != null ) {
            for(int i=0; i<items.length; i++) {
                // The button whose index equals selectedItem starts selected; an out-of-range
                // index leaves all of them unselected.
                ToggleButton nextBut = new ToggleButton(items[i],null, null,selectedItem==i);
                nextBut.setFont(this.buttonsFont);
                nextBut.addItemListener(this);
                choiceButtons.add(nextBut);
                panel.add(nextBut);
            }
        }
        
        add("North",panel);
        
        panel = new Panel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT,7,4) );
        okB = new Button(" OK "); okB.setFont(this.buttonsFont);
        okB.addActionListener(this);
        panel.add(okB);
        cancelB = new Button(" Cancel "); cancelB.setFont(this.buttonsFont);
        cancelB.addActionListener(this);
        panel.add(cancelB);
        
        add("South", panel );
        
        pack();
        Utils.center(this);
        setVisible(true);
    }
    

    /**
     * On OK, the loop stores the index of the first selected button. For items A, B, C with C
     * selected, idx reaches 2. If no button is selected, selectedItem keeps its earlier value.
     * Cancel changes nothing, and either button closes the dialog.
     */
    public void actionPerformed(ActionEvent e) {
        if( e.getSource() == cancelB ) {
            cancelPressed = true;
        }
        else if( e.getSource() == okB ) {
            okPressed = true;
            int idx=0;
            Iterator it = choiceButtons.iterator();
            while( it.hasNext() ) {
                ToggleButton next = (ToggleButton)it.next();
                if( next.isSelected() ) {
                    selectedItem = idx;
                    break;
                }
                idx++;
            }
        }
        setVisible(false);
        dispose();
    }

    /**
     * When a button becomes selected, it is disabled so it cannot be clicked again while it is the
     * choice. Every other button is re-enabled and deselected, so at most one button stays
     * selected. Deselect events are ignored.
     */
    public void itemStateChanged(ItemEvent e) {
        if( e.getItem() instanceof ToggleButton ) {
            ToggleButton eventItem = (ToggleButton) e.getItem();
            if( e.getStateChange() == ItemEvent.SELECTED ) {
                Iterator it = choiceButtons.iterator();
                while( it.hasNext() ) {
                    ToggleButton next = (ToggleButton)it.next();
                    if( !eventItem.equals(next) ) {
                        next.setEnabled(true);
                        next.setSelected(false);
                    }
                    else next.setEnabled(false);
                }
            }
        }
    }
    
    public boolean cancelPressed() {
        return cancelPressed;
    }
    
    public boolean okPressed() {
        return okPressed;
    }
    
    public int getSelectedItem() {
        return selectedItem;
    }
    

}
