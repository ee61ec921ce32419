package com.welrator.cdinnovation.tp.installer.netbeans.actions.zoom;

/**
 * The Action class derived from BasicZoomAction 
 */
public class ZoomNoAction extends BasicZoomAction {
	
	/** Constructor to initialize parent action with correct name, icon and command */
	public ZoomNoAction() {
		// Resets the scale to 1.0. Enabled only while the scale factor differs from 1.0.
		super("No Zoom", "com/welrator/cdinnovation/tp/installer/netbeans/icons/zoom_no.png", BasicZoomAction.ZOOM_NO);
	}
}
