/*
 * Menu or toolbar action that brings up the loads window. Its label comes from the bundle key
 * CTL_LoadsAction and its icon from loadsAction.gif. Each invocation puts the label in the status
 * bar and then opens or focuses the single LoadsTopComponent.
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

public final class LoadsAction extends AbstractAction {

        public LoadsAction() {
		putValue(NAME, NbBundle.getMessage(LoadsAction.class, "CTL_LoadsAction"));
		Image img = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/loadsAction.gif");
		putValue(SMALL_ICON, new ImageIcon(img));

	}

	/**
	 * Opens the window only when it is closed, then focuses it in both cases.
	 */
	private void openOrActivate() {
		TopComponent tc = LoadsTopComponent.getDefault();
		if (!tc.isOpened()) {
			tc.open();
		}
		tc.requestActive();
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		StatusDisplayer.getDefault().setStatusText(getValue(NAME).toString());
		// A call from outside the event dispatch thread is queued onto it, since window operations
		// run there.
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
