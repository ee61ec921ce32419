/*
 * A synchronous action that puts a HandUITool on the object canvas of the currently activated
 * editor window. Loading the class runs Module.init(). The constructor registers the action with
 * ChangeManager, and editor state changes then arrive through stateChanged. The overridden
 * setEnabled makes any request to enable depend on ChangeManager having a last-used editor.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.actions;

import com.welrator.cdinnovation.tp.installer.netbeans.Module;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeListener;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;
import com.welrator.cdinnovation.tp.objectcanvas.tool.HandUITool;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.openide.awt.StatusDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.TopComponent;

public final class ArrowAction extends CallableSystemAction implements
		ChangeListener {

	private static final Logger log;

	static {
		Module.init();
		log = Logger.getLogger(ArrowAction.class);
	}

	/**
	 * Called by ChangeManager; the update is moved to the event dispatch thread and still goes
	 * through the overridden setEnabled, so true alone does not enable the action.
	 */
	public void stateChanged(final boolean activated) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setEnabled(activated);
			}
		});
	}

	public ArrowAction() {
		// Add a listener to editor state changes to disable/enable action
		// according to editor state (editor is loaded or not)
		ChangeManager.getDefault().addChangeListener(this);
		// Starts disabled until a state change reports a loaded editor.
		setEnabled(false);
	}

	protected String iconResource() {
		return "com/welrator/cdinnovation/tp/installer/netbeans/icons/arrowUItool.gif";
	}

	public void performAction() {
		log.debug("performAction()");		
		StatusDisplayer.getDefault().setStatusText(getName());

		TopComponent component = TopComponent.getRegistry().getActivated();
		// Any other activated window is ignored, and a null canvas leaves the current tool
		// unchanged.
		if (component instanceof EditorTopComponent) {
			EditorTopComponent tp = (EditorTopComponent) component;
			ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
			if (oc != null) {
				oc.setUITool(new HandUITool(oc));
			}
			log.debug("Setting new HandUITool()");
		}

	}

	public String getName() {
		return NbBundle.getMessage(ArrowAction.class, "CTL_TPArrow");
	}

	public HelpCtx getHelpCtx() {
		return HelpCtx.DEFAULT_HELP;
	}

	/**
	 * Returning false makes performAction run on the calling thread.
	 */
	protected boolean asynchronous() {
		return false;
	}

	@Override
	public void setEnabled(boolean b) {
		// Enabling succeeds only while ChangeManager has a last-used editor; a false request or a
		// missing editor leaves the action disabled.
		if (b) {
			EditorTopComponent tpe = ChangeManager.getDefault().getLastUsed();
			if (tpe != null) {
				super.setEnabled(true);
				return;
			}
		}
		super.setEnabled(false);
	}

}
