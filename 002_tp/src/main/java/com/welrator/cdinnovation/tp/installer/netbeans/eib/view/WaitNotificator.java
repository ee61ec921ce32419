/*
 * Opens a small frame with a wait cursor and a please-wait message at screen position 100,100 as
 * soon as it is constructed; the caller must dispose it when the work ends.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.view;

import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Label;

import javax.swing.JFrame;

public class WaitNotificator extends JFrame
{
    public WaitNotificator()
    {
        super("Please wait.");
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        setLayout(new FlowLayout());
        Label message = new Label("Please wait until the current action is executed ...");
        message.setFont(new Font("Arial", Font.PLAIN, 12));
        add(message);
        setLocation(100, 100);
        pack();
        setVisible(true);
    }
}
