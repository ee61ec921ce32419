/*
 * Swing action that brings the MDS palette window forward. The constructor takes its label from
 * the resource bundle and loads a small icon. Each invocation shows that label in the status bar,
 * then opens the shared palette component if it is closed, and activates it.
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
 * Action which shows MDSPalette component.
 */
public final class MDSPaletteAction extends AbstractAction {
    
    public MDSPaletteAction() {
        putValue(NAME, NbBundle.getMessage(MDSPaletteAction.class, "CTL_MDSPaletteAction"));
        putValue(SMALL_ICON, new ImageIcon(Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/mdsPaletteAction.gif"))); // NOI18N
    }
    
    private void openOrActivate() {
        TopComponent tc = MDSPaletteTopComponent.getDefault();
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
            // When called from another thread, the open and activate steps are queued onto the
            // Swing event thread.
            SwingUtilities.invokeLater(new Runnable() { public void run() { openOrActivate(); } });
        }
    }
}
