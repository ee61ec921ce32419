/*
 * Thrown by the ModalDialog constructor when another modal dialog is already open; the no-argument
 * form supplies a default message.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs;

public class ModalDialogShownException extends Exception {
    
    /** Creates a new instance of ModalDialogShownException */
    public ModalDialogShownException() {
        super("A modal dialog is already shown!");
    }
    
    public ModalDialogShownException(String s) {
        super(s);
    }
}
