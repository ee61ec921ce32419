/*
 * Saves a modified TP document by writing its object canvas to the document's primary file. It
 * then tells the canvas's CommandInvoker to update its store command and clears the modified flag.
 * When there is no data object, nothing has changed, there is no canvas, or the document is a
 * template, the call only logs and returns.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.editor.actions;

import com.welrator.cdinnovation.tp.commands.CommandInvoker;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.TPDataObject;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileUtil;

public final class EditorSaveAction implements SaveCookie {

	private static final Logger log = Logger.getLogger(EditorSaveAction.class);
	
	private TPDataObject dataObject;

	/** Creates a new instance of EditorSaveAction */
	public EditorSaveAction(TPDataObject tpDataObject) {
		dataObject = tpDataObject;
	}

	public void save() throws IOException {
		log.info("save() " + dataObject);
		if (dataObject==null) {
			log.error("No data object available");
			return;
		}
		if (!dataObject.isModified()) {
			log.error("Data object not modified "+dataObject);
			return;
		}
		ObjectCanvas oc = dataObject.getCanvas();
		if (oc != null && !dataObject.isTemplate()) {
			// If saveCanvas throws, the following two steps are skipped and the document stays
			// marked modified.
			oc.saveCanvas(FileUtil.toFile(dataObject.getPrimaryFile()).getPath());
			CommandInvoker.getInstance(oc).updateStoreCommand();
			dataObject.setModified(false);
		} else {
			log.error("Invalid dataObject " + dataObject);
		}
	}
}
