package com.welrator.cdinnovation.tp.installer.netbeans.actions.zoom;

/**
 * The Action class derived from BasicZoomAction 
 */
public class ZoomInAction extends BasicZoomAction {
    
    /** Constructor to initialize parent action with correct name, icon and command */
    public ZoomInAction() {
        // Sets the scale to 1.5. Enabled only while the scale factor is at most 1.0.
        super("Zoom In", "com/welrator/cdinnovation/tp/installer/netbeans/icons/zoom_in.png", BasicZoomAction.ZOOM_IN);
    }
}
