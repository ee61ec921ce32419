package com.welrator.cdinnovation.tp.installer.netbeans.actions;

import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeListener;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.util.FindReplaceDialog;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

import org.apache.log4j.Logger;
import org.openide.awt.StatusDisplayer;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Opens find and replace for the canvas of the active editor. Its enabled state follows
 * ChangeManager notifications.
 */
public final class SearchReplaceAction extends CallableSystemAction implements ChangeListener {
	private static final Logger log = Logger.getLogger(SearchReplaceAction.class);
	
	/**
	 * Notifies the action that the editor state has been changed
	 * @param enabled Should the action be enabled
	 */	
	public void stateChanged(boolean enabled) {
		setEnabled(enabled);
	}
	
	/** Creates a new instance of SearchReplaceAction */
	public SearchReplaceAction() {
		// Registering here ties the enabled state to editor changes. The action starts disabled
		// until an editor reports in.
		ChangeManager.getDefault().addChangeListener(this);
		setEnabled(false);
	}

	protected String iconResource() {
		return "com/welrator/cdinnovation/tp/installer/netbeans/icons/searchReplace.gif";
	}

	
	public void performAction() {
		log.info("performAction()");
		StatusDisplayer.getDefault().setStatusText(getName());
		TopComponent component = TopComponent.getRegistry().getActivated();
		// Does nothing unless the focused component is an editor, even while the action is
		// enabled.
		if(component instanceof EditorTopComponent) {
			EditorTopComponent tp = (EditorTopComponent)component;
			ObjectCanvas oc = tp.getTPEditor().getObjectCanvas();
			FindReplaceDialog.showFindReplace(WindowManager.getDefault().getMainWindow(),"",oc);
		}
	}

	/**
	 * Returns the name of the action
	 * @return The name of the action
	 */	
    public String getName() {
        return NbBundle.getMessage(SearchReplaceAction.class, "CTL_TPSReplace");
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
    	// Enabling is refused when no editor has been used yet, whatever the caller asks for.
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
