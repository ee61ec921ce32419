/*
 * Swing action that opens the shared property component if it is closed and then activates it.
 * Unlike the other window actions here, it writes nothing to the status bar.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.windows;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;

/**
 * Action which shows the Property component.
 */
public final class PropertyAction extends AbstractAction {
    
    public PropertyAction() {
        putValue(NAME, NbBundle.getMessage(PropertyAction.class, "CTL_PropertyAction"));
        putValue(SMALL_ICON, new ImageIcon(Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/propertyAction.gif")));
    }

    public void actionPerformed(ActionEvent evt) {
        if (SwingUtilities.isEventDispatchThread()) {
            openOrActivate();
        }
        else {
            // When called off the event thread, the open and activate steps are posted to the
            // Swing event thread instead of running directly.
            SwingUtilities.invokeLater(new Runnable() { public void run() { openOrActivate(); } });
        }
    }
    
    private void openOrActivate() {
        TopComponent tc = PropertyTopComponent.getDefault();
        if (!tc.isOpened()) {
            tc.open();
        }
        tc.requestActive();
    }
}
