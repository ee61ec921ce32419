/*
 * Swing action that brings the runtime log output window forward. Its label comes from the
 * resource bundle. Each invocation writes that label to the status bar, then opens the shared
 * output component if it is closed, and activates it.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.windows;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.openide.awt.StatusDisplayer;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;

/**
 * Action which shows TPOutput component.
 */
public final class OutputAction extends AbstractAction {
    
    public OutputAction() {
        putValue(NAME, NbBundle.getMessage(OutputAction.class, "CTL_TPOutputAction"));
        putValue(SMALL_ICON, new ImageIcon(Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/outputAction.gif"))); // NOI18N
    }
    
    private void openOrActivate() {
        TopComponent tc = OutputTopComponent.getDefault();
        if (!tc.isOpened()) {
            tc.open();
        }
        tc.requestActive();
    }
    
    public void actionPerformed(ActionEvent evt) {
    	StatusDisplayer.getDefault().setStatusText(getValue(NAME).toString());
        if (SwingUtilities.isEventDispatchThread()) {
            openOrActivate();
        }
        else {
            // Window calls must run on the Swing event thread, so a call from any other thread is
            // queued there.
            SwingUtilities.invokeLater(new Runnable() { public void run() { openOrActivate(); } });
        }
    }
}
