/*
 * Base class for modal dialogs. A static counter allows only one instance to be open at a time. A
 * second instance created while one is open is disposed at once, and its constructor throws
 * ModalDialogShownException. Each dispose lowers the counter again.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs;

import java.awt.Dialog;
import java.awt.Frame;

public class ModalDialog extends Dialog {
    /**
     * Counts instances that have been constructed but not yet disposed; it is read and changed
     * only while holding the class lock.
     */
    private static transient int MODAL_DIALOG_UP_CNT = 0;
    /**
     * Makes sure each instance lowers the counter only once, even if dispose is called again.
     */
    private boolean disposed = false;

    public ModalDialog(Frame owner, String title, boolean modal) throws ModalDialogShownException {
        super(owner,title,modal);
        boolean isOk = true;
        // With one dialog open, a second construction raises the count to 2 here. Its dispose
        // below brings the count back to 1 before the throw, so the open dialog keeps its slot.
        synchronized( ModalDialog.class ) {
            MODAL_DIALOG_UP_CNT++;
            if( MODAL_DIALOG_UP_CNT > 1 ) {
                isOk = false;
            }
        }
        if( isOk == false ) {
            setVisible(false);
            dispose();
            throw new ModalDialogShownException();
        }

    }

    public void setVisible(boolean b) {
        super.setVisible(b);
    }

    public void dispose() {
        synchronized( ModalDialog.class ) {
            if( disposed == false ) {
                MODAL_DIALOG_UP_CNT--;
                if( MODAL_DIALOG_UP_CNT < 0 ) MODAL_DIALOG_UP_CNT = 0;
                disposed = true;
            }
        }
        super.dispose();
    }
}
