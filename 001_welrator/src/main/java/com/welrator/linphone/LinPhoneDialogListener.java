package com.welrator.linphone;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

/**
 * Told the presses on the dial dialog and its window opening and closing.
 */
public interface LinPhoneDialogListener {

    /**
     * A button was pressed: 1 the control button, 2 the delete button, 6..10 the five user buttons,
     * and a keypad key its character ('0'..'9', '*', '#'); the dial string is already edited.
     */
    void actionPerformed(int command, ActionEvent ev);

    /**
     * windowClosing is called before the dialog hides itself; it is not disposed.
     */
    void windowOpened(WindowEvent e);

    void windowClosing(WindowEvent e);
}
