/*
 * Shows a message in a dialog with a single OK button. The dialog listens to its own button, and
 * both that button and the window close box just hide and dispose it. The constructor builds,
 * packs, centres and shows the dialog, and nothing is reported back to the caller.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.Utils;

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

public class WarningDialog extends ModalDialog implements ActionListener
{
    private Button okB;
    
    public WarningDialog(Font font, Frame parent, String title, String msg) throws ModalDialogShownException
    {
        super(parent, title, true);
                
        addWindowListener( new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                setVisible(false);
                dispose();
            }
        });
        
        setLayout( new BorderLayout() );
        
        Panel panel = new Panel();
        panel.setLayout( new FlowLayout(FlowLayout.LEFT, 5, 5) );            
        
        // The message label is always added, with no check on msg.
        MultiLineLabel message = new MultiLineLabel(msg);
        message.setFont(font);
        panel.add(message);
        
        add("North", panel);
        
        panel = new Panel();
        { 
            panel.setLayout( new FlowLayout(FlowLayout.RIGHT, 7, 4) );
            
            okB = new Button(" OK ");
            okB.setFont(new Font("Arial", Font.PLAIN, 16));
            okB.addActionListener(this);    
            panel.add(okB);
        }
        add("South", panel);
        
        pack();
                    
        Utils.center(this);
        
        setVisible(true);
    }
    
    /**
     * okB is the only component this listener is registered on, so every event here comes from OK.
     */
    public void actionPerformed(ActionEvent e) {
        setVisible(false);
        dispose();        
    }
}
