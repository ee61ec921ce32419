package com.welrator.linphone;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * The dial dialog of the SIP phone as {@link LinPhone} drives it.
 */
public interface LinPhoneDialogIface {

    void setLinPhoneListener(LinPhoneDialogListener listener);

    /**
     * Shows the dialog and brings it to the front.
     */
    void showDialog();

    void hideDialog();

    /** the number typed on the keypad */
    String getDialString();

    void clearDialString();

    void setCtrlButtonLabel(String label, Color color);

    void setStatusLine(String status);

    /** where the phone program's video window goes: the video panel on screen, null while not shown */
    Rectangle getVideoLocationOnScreen();

    void repaintVideoPanel();

    /**
     * A null or empty title hides the button; any other title shows it with that label.
     */
    void setButton1Title(String title);

    void setButton2Title(String title);

    void setButton3Title(String title);

    void setButton4Title(String title);

    void setButton5Title(String title);
}
