package com.welrator.cdinnovation.tp.installer.netbeans.actions.zoom;

import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeListener;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;

/**
 * Basic Action for zooming
 */
public class BasicZoomAction extends CallableSystemAction implements ChangeListener {
    
	/** String name of this action */
    protected String name;
    /** Icon resource name of this action */
    protected String iconResource;
    /** Command for this zoom action */
    protected int command;
    
	/** Static variable for command zoom in */
    public static final int ZOOM_IN = 1;
    /** Static variable for command zoom out */
    public static final int ZOOM_OUT = -1;
    /** Static variable for command no zoom */
    public static final int ZOOM_NO = 0;
    
    /**
     * Constructor for zoom action
     * @param name The String name of this action
     * @param iconResource The Icon resource name of this action
     * @param command The Command for this zoom action, only ZOOM_IN, ZOOM_OUT, ZOOM_NO commands are allowed 
     */
    public BasicZoomAction(final String name, final String iconResource, final int command) {
    	// Registers before the fields are set. The overridden setEnabled(false) only calls super,
    	// so it never reads command or the canvas here.
    	ChangeManager.getDefault().addChangeListener(this);
    	setEnabled(false);
    	
    	this.name = name;
		this.iconResource = iconResource;
		this.command = command;
	}
	
	/**
	 * Applies the scale factor of this zoom command to the last used editor canvas
	 */
    public void performAction() {
        EditorTopComponent component = ChangeManager.getDefault().getLastUsed();
        if (component == null) {
            return;
        }
        final ObjectCanvas oc = component.getTPEditor().getObjectCanvas();
        if (oc == null) {
            return;
        }
        
        // Sets absolute factors rather than multiplying. Repeating Zoom In keeps the scale at 1.5,
        // not 2.25. An unknown command leaves the scale unchanged but still reports a selection
        // change.
        switch(this.command) {
			case ZOOM_IN:
			    oc.setScaleFactor(1.5);
				break;
			case ZOOM_OUT:
				oc.setScaleFactor(0.5);
				break;
			case ZOOM_NO:
				oc.setScaleFactor(1.0);
				break;
		}
        ChangeManager.getDefault().selectionChanged(this);
    }
    
	public String getName() {
        return name;
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    public void stateChanged(final boolean activated) {
        this.setEnabled(activated);
    }
    
    protected String iconResource() {
        return this.iconResource;
    }
    
    /**
     * Returning false makes CallableSystemAction run performAction synchronously on the invoking
     * thread.
     */
    protected boolean asynchronous() {
        return false;
    }
    
    /** 
     * Query if the current menu item should be enabled
     * 
     * @return true if this zoom context is applicable to the current editor instance
     */
    public boolean isEnabled() {
        // Reports disabled whenever no editor has been used, whatever state was stored last.
        EditorTopComponent component = ChangeManager.getDefault().getLastUsed();
        if (component == null) {
            return false;
        }
        return super.isEnabled();
    }  
    
    /** 
     * Enables the menu item only if the zoom state of the last used editor allows this command
     * 
     * @param b whether enabling is requested
     */
    public void setEnabled(final boolean b) {
        // Enables a command only if it would change the scale, given the fixed factors 0.5, 1.0
        // and 1.5. Example: after Zoom In (1.5), Zoom In is disabled, while Zoom Out and No Zoom
        // stay enabled.
        if (b) {
            EditorTopComponent component = ChangeManager.getDefault().getLastUsed();
            if (component != null) {
                boolean hasRequired = false;
                final ObjectCanvas oc = component.getTPEditor().getObjectCanvas();
                switch(this.command) {
                    // Can zoom in if scaling factor <= 1
            		case ZOOM_IN:
            		    hasRequired = oc.getScaleFactor() <= 1.0;
            			break;
            		// Can zoom out if scaling factor >= 1    
            		case ZOOM_OUT:
            		    hasRequired = oc.getScaleFactor() >= 1.0;
            			break;
            		// Can do no zoom only if scaling factor != 1   
            		case ZOOM_NO:
            		    hasRequired = oc.getScaleFactor() != 1.0;
            			break;
        		}
                // An unknown command leaves hasRequired false, so the action stays disabled.
                super.setEnabled(hasRequired);
            } else {
                super.setEnabled(false);
            }
        } else {
            super.setEnabled(false);
        }
    }
}
