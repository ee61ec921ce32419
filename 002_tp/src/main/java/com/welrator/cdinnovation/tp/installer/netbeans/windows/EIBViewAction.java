/*
 * Menu or toolbar action that brings up the EIB view window. The constructor takes its label from
 * the resource bundle and loads its icon. Each time it is performed, it shows the label in the
 * status bar and then opens or focuses the single EIBViewTopComponent on the Swing event thread.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.windows;

import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.openide.awt.StatusDisplayer;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;

public final class EIBViewAction extends AbstractAction {

	public EIBViewAction() {
		putValue(NAME, NbBundle.getMessage(EIBViewAction.class, "CTL_EIBViewAction"));
		Image img = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_logo.png");
		putValue(SMALL_ICON, new ImageIcon(img));

	}

	/**
	 * Calls open only while the window is closed, so repeated actions just bring the existing
	 * window to the front.
	 */
	private void openOrActivate() {
		TopComponent tc = EIBViewTopComponent.getDefault();
		if (!tc.isOpened()) {
			tc.open();
		}
		tc.requestActive();
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		StatusDisplayer.getDefault().setStatusText(getValue(NAME).toString());
		// Window calls belong on the event dispatch thread, so a call from any other thread is
		// queued there.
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
