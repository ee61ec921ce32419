package com.welrator.cdinnovation.tp.installer.netbeans.actions;

import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeListener;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

import org.apache.log4j.Logger;
import org.openide.awt.StatusDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.TopComponent;

/**
 * Selects every element on the canvas of the active editor. Its enabled state follows
 * ChangeManager notifications.
 */
public final class SelectAllAction extends CallableSystemAction implements ChangeListener {
	private static final Logger log = Logger.getLogger(SelectAllAction.class);
	
	/**
	 * Notifies the action that the editor state has been changed
	 * @param enabled Should the action be enabled
	 */	
	public void stateChanged(boolean enabled) {
		setEnabled(enabled);
	}
	
	/** Creates a new instance of SelectAllAction */
	public SelectAllAction() {
		// Registering here ties the enabled state to editor changes. The action starts disabled
		// until an editor reports in.
		ChangeManager.getDefault().addChangeListener(this);
		setEnabled(false);
	}

	protected String iconResource() {
		return "com/welrator/cdinnovation/tp/installer/netbeans/icons/selectAll.png";
	}

	
	public void performAction() {
		log.info("performAction()");
		StatusDisplayer.getDefault().setStatusText(getName());
		TopComponent component = TopComponent.getRegistry().getActivated();
		// Does nothing unless the focused component is an editor.
		if(component instanceof EditorTopComponent) {
			EditorTopComponent tp = (EditorTopComponent)component;
			ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
			oc.selectAllElements();
		}
	}

	/**
	 * Returns the name of the action
	 * @return The name of the action
	 */	
    public String getName() {
        return NbBundle.getMessage(SelectAllAction.class, "CTL_TPSelectAll");
    }
	
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    protected boolean asynchronous() {
        return false;
    }
    
	/**
	 * Sets whether the action is enabled (function available)
	 * @param enabled Enabled state
	 */	
    public void setEnabled(boolean enabled) {
    	// Enabling requires an editor that has been used at least once; otherwise the action stays
    	// disabled.
    	if (enabled) {
    		EditorTopComponent tpe = ChangeManager.getDefault().getLastUsed();
			if (tpe != null) {
				super.setEnabled(true);
				return;
			}
    	}
		super.setEnabled(false);
    }
}
