/*
 * Action that brings the palette window forward. It shows its own name in the status bar, then
 * opens the window if it is closed and makes it active. That window work always runs on the Swing
 * event thread: it runs at once when called there, and is otherwise queued with invokeLater.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.windows;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.openide.awt.StatusDisplayer;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;

public final class TPPaletteAction extends AbstractAction {

    public TPPaletteAction() {
        putValue(Action.NAME, NbBundle.getMessage(TPPaletteAction.class, "CTL_TPPaletteAction"));
        putValue(Action.SMALL_ICON, new ImageIcon(Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/tpPaletteAction.gif")));
    }

	private void openOrActivate() {
		TopComponent tc = TPPaletteTopComponent.getDefault();

		// Opening only when closed avoids reopening a visible window; requestActive then focuses
		// it either way.
		if (!tc.isOpened()) {
			tc.open();
		}
		tc.requestActive();
	}


    public void actionPerformed(ActionEvent evt) {
        StatusDisplayer.getDefault().setStatusText(getValue(Action.NAME).toString());
		if (SwingUtilities.isEventDispatchThread()) {
			openOrActivate();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					openOrActivate();
				}
			});
		}
	}
}
