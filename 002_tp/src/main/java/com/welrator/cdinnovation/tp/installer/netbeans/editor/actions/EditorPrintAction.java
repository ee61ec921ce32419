/*
 * Prints a TP document by painting its object canvas into an off-screen ARGB image the size of the
 * canvas and handing that image to PagePrint. Errors during printing are written to standard error
 * and not passed to the caller.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.editor.actions;

import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.TPDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.print.PagePrint;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;
import org.openide.cookies.PrintCookie;

public final class EditorPrintAction implements PrintCookie {

    private TPDataObject dataObject;
    private static final Logger log = Logger.getLogger(EditorPrintAction.class);
    /** Creates a new instance of EditorPrintAction */
    public EditorPrintAction(TPDataObject tpDataObject) {
        dataObject = tpDataObject;
    }

	public void print() {
		log.info("print() "+dataObject);
		
		// Prints the canvas of this document's editor.
		ObjectCanvas oc = dataObject.getCanvas();
	        
		// A canvas with zero width or height makes the BufferedImage constructor throw, and this
		// happens outside the try below.
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(
			oc.getWidth()
		,	oc.getHeight()
		,	java.awt.image.BufferedImage.TYPE_INT_ARGB);

		// paint the content in the image
		oc.paint(image.getGraphics());

	        	    
		// Only the PagePrint step is guarded, so failures in getting the canvas or painting it
		// still reach the caller.
		try {
			PagePrint pp = new PagePrint(image, 150, true);
			pp.print();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
