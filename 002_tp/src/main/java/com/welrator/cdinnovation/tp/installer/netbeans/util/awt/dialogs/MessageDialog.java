package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.dialogs;

import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.ModalDialogShownException;
import com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs.WarningDialog;

import java.awt.Font;
import java.awt.Frame;

import org.apache.log4j.Logger;

/**
 * Shows a message with an OK button and returns when it is dismissed: the runtime's WarningDialog.
 * When another modal dialog is already open, the message is only logged.
 */
public class MessageDialog
{
    private static final Logger log = Logger.getLogger(MessageDialog.class);

    public MessageDialog(Font font, Frame parent, String title, String message)
    {
        try
        {
            // The instance is not kept: constructing it is what shows the message.
            new WarningDialog(font, parent, title, message);
        }
        catch(ModalDialogShownException e)
        {
            // The message is still recorded in the log, so it is not lost.
            log.warn(title + ": " + message + " (not shown: " + e.getMessage() + ")");
        }
    }
}
