/*
 * Asks the user, in a modal dialog, what to do with the persistent storage on the remote device:
 * overwrite it, delete it, or leave it. The constructor builds the message panel and the button
 * row, centres the dialog and shows it. Because the dialog is modal, setVisible(true) does not
 * return until a button or the window close hides the dialog. Each choice sets one of three flags,
 * and the caller reads them through cancelPressed, overwritePressed and deletePressed after the
 * constructor returns. With showOverwriteOption false, the overwrite choice is left out of both
 * the text and the buttons.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.MultiLineLabel;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class DownloadPersistentStorageDialog extends JDialog implements ActionListener {
    
    private Button overwriteB, deleteB, cancelB;
    /**
     * All three flags start false, and each choice sets only its own flag.
     */
    private boolean cancelPressed = false;
    private boolean overwritePressed;
    private boolean deletePressed;
    
    public static final Font DIALOG_FONT = new Font("Arial", Font.PLAIN, 13);
    
    
    /** Creates a new instance of DownloadPersistentStorageDialog */
    public DownloadPersistentStorageDialog(Frame parent, boolean showOverwriteOption) {
        
        // The modal flag is true, so showing the dialog blocks the constructor's caller until the
        // dialog is hidden.
        super(parent, "Download Project Local Persistent Storage", true);
        
        // Closing through the title bar is recorded the same way as the cancel button.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelPressed = true;
                setVisible(false);
                dispose();
            }
        });
        
        setLayout(new BorderLayout());
        
        java.awt.Panel p = new java.awt.Panel();
        p.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        
        MultiLineLabel message = new MultiLineLabel("In order to delete the persistent storage data on the remote device and thus reset all settings on this device please select \"Delete Persistent Data\"; \n"
                + "If you would like to leave the current persistent storage on the remote device please select \"Do Not Delete Persistent Storage\".");
        
        // With the overwrite option, the default two-choice message is replaced by a text that
        // also explains overwriting.
        if (showOverwriteOption) {
            message = new MultiLineLabel("There is a project persistent storage found in this project. \n" +
                    "This storage contains previously locally modified data including local settings, scheduler and macro editor data. \n" +
                    " In order to overwrite the existing on the remote device persistent storage data please select \"Overwrite Persistent Data\"; \n" +
                    " In order to delete the persistent storage data on the device and thus reset the project please select \"Delete Persistent Data\"; \n" +
                    " If you do not want to download the persistent storage and would like to leave the current persistent storage on the remote device please select \"Do Not Download Persistent Storage\".");
        }

        message.setFont(DIALOG_FONT);
        p.add(message);

        
        add("North", p);
        
        p = new Panel();
        p.setLayout(new FlowLayout(FlowLayout.RIGHT, 7, 4));

        overwriteB = new Button("Overwrite Persistent Data");
        overwriteB.setFont(new Font("Arial", Font.PLAIN, 16));
        overwriteB.addActionListener(this);
        // The overwrite button is always built and listened to, but it is added to the panel only
        // when the option is shown, so otherwise it can never fire.
        if (showOverwriteOption) {
            p.add(overwriteB);
        }
        
        deleteB = new Button("Delete Persistent Data");
        deleteB.setFont(new Font("Arial", Font.PLAIN, 16));
        deleteB.addActionListener(this);
        p.add(deleteB);
        
        // The cancel label matches the situation: declining a download versus declining a delete.
        if (showOverwriteOption) {
            cancelB = new Button("Do Not Download Persistent Storage");
        } else {
            cancelB = new Button("Do Not Delete Persistent Storage");
        }
        cancelB.setFont(new Font("Arial", Font.PLAIN, 16));
        cancelB.addActionListener(this);
        p.add(cancelB);
        add("South", p);
        
        
        // pack sizes the dialog before Utils.center, so the centring uses the final size.
        // setVisible comes last because it blocks.
        pack();
        Utils.center(this);
        
        setVisible(true);
    }
    
    /**
     * Matches the event source by identity against the three buttons and sets that button's flag.
     * It then hides and disposes the dialog, which releases the blocked caller.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cancelB) {
            cancelPressed = true;
        } else if (e.getSource() == overwriteB) {
            overwritePressed = true;
        } else if (e.getSource() == deleteB) {
            deletePressed = true;
        }
        setVisible(false);
        dispose();
    }

    public boolean cancelPressed() {
        return cancelPressed;
    }
    public boolean overwritePressed() {
        return overwritePressed;
    }
    public boolean deletePressed() {
        return deletePressed;
    }
}
