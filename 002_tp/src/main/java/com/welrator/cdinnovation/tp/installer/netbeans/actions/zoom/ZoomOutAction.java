package com.welrator.cdinnovation.tp.installer.netbeans.actions.zoom;

/**
 * The Action class derived from BasicZoomAction 
 */
public class ZoomOutAction extends BasicZoomAction {
    
    /** Constructor to initialize parent action with correct name, icon and command */
    public ZoomOutAction() {
        // Sets the scale to 0.5. Enabled only while the scale factor is at least 1.0.
        super("Zoom Out", "com/welrator/cdinnovation/tp/installer/netbeans/icons/zoom_out.png", BasicZoomAction.ZOOM_OUT);
	}
}
