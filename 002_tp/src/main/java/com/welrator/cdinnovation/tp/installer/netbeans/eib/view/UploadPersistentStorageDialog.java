/*
 * Asks the user what to do with the persistent storage found on a remote device during a project
 * upload: include it in the project, save it separately, or skip it. The dialog is modal and shows
 * itself from its constructor, so construction returns only after it closes. The caller then reads
 * the result from cancelPressed, includePressed or savePressed. Each button and the window close
 * action set one flag and dispose the dialog.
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

public class UploadPersistentStorageDialog extends JDialog implements ActionListener
{
    
    private Button includeB;
    private Button saveB;
    private Button cancelB;
    /**
     * At most one of these three flags becomes true; all stay false only if the dialog is hidden
     * some other way.
     */
    private boolean includePressed;
    private boolean savePressed;
    private boolean cancelPressed = false;

    public static final Font DIALOG_FONT = new Font("Arial", Font.PLAIN, 13);
    
    public UploadPersistentStorageDialog(Frame parent)
    {
        super(parent, "Upload Project Local Persistent Storage", true);
        
        // Closing the window counts as choosing not to upload the storage.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                cancelPressed = true;
                setVisible(false);
                dispose();
            }
        });
        setLayout(new BorderLayout());
        
        Panel panel = new Panel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        // The embedded line breaks split the message into one line per option in the multi-line
        // label.
        MultiLineLabel message = new MultiLineLabel("The project persistent storage found on the remote device contains all local settings as well as locally modified scheduler and macro editor data. \n In order to import this data permanently into the uploaded Project please select \"Include Persistent Data\"; \n In order to save the persistent storage data separately please select \"Save Persistent Data Separately\"; \n If you do not want to upload the persistent storage please select \"Do Not Upload Persistent Storage\".");
        message.setFont(DIALOG_FONT);
        panel.add(message);
        add(BorderLayout.NORTH, panel);
        
        panel = new Panel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 7, 4));
        includeB = new Button("Include Persistent Data");
        includeB.setFont(new Font("Arial", Font.PLAIN, 16));
        includeB.addActionListener(this);
        panel.add(includeB);
        
        saveB = new Button("Save Persistent Data Separately");
        saveB.setFont(new Font("Arial", Font.PLAIN, 16));
        saveB.addActionListener(this);
        panel.add(saveB);
        
        cancelB = new Button("Do Not Upload Persistent Storage");
        cancelB.setFont(new Font("Arial", Font.PLAIN, 16));
        cancelB.addActionListener(this);
        panel.add(cancelB);
        
        add(BorderLayout.SOUTH, panel);
        pack();
        // Centering runs after pack so it uses the final dialog size.
        Utils.center(this);
        // Being modal, this call blocks until a button or the window close hides the dialog.
        setVisible(true);
    }
    
    /**
     * Sets the flag for the pressed button; a source that is none of the three sets no flag but
     * still closes the dialog.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == cancelB)
        {
            cancelPressed = true;
        }
        else if (e.getSource() == includeB)
        {
            includePressed = true;
        }
        else if (e.getSource() == saveB)
        {
            savePressed = true;
        }
        setVisible(false);
        dispose();
    }
    
    public boolean cancelPressed()
    {
        return cancelPressed;
    }

    public boolean includePressed()
    {
        return includePressed;
    }

    public boolean savePressed()
    {
        return savePressed;
    }

}
