package com.welrator.cdinnovation.tp.installer.netbeans.loader;

import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.TPDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;

import org.apache.log4j.Logger;
import org.openide.loaders.UniFileLoader;
import org.openide.util.NbBundle;

/**
 * The generated Loader DataLoader for CDInnovation TP (tp) files. The standard
 * generated implementation of a netbeans DataLoader is adjusted to return an
 * TPDataObject instead of a MultiDataObject for valid files with the configured
 * extension.
 */
public class TPDataLoader extends UniFileLoader {

	/** Serial Version UID */
	protected static final long serialVersionUID = -4579746482156152493L;

	/** Property name for properties */
	public static final String PROP_EXTENSIONS = "extensions"; // NOI18N

	public static final String TP_EXTENSION = "tp";
	
	/**
	 * Assigned in the static block below, after the console logger is set up.
	 */
	protected static final Logger log;
	
	static {
		// Runs once when the class loads, before any constructor, including a subclass's, writes
		// to the log.
		NetbeansUtil.initConsoleLogger();
		log = Logger.getLogger(TPDataLoader.class);
	}	
	
	/** Create the loader for TPDataObject.
	 */
	public TPDataLoader(){
		// TPDataObject is the representation class of the loader.
		super(TPDataObject.class.getName());
		log.info("constructor()");
	}

	/** Create the loader of the given data object class.
	 * @param type the representation class of the loader
	 */
	public TPDataLoader(Class type) {
		// Used by subclasses with their own data object class. Unlike the no-argument constructor,
		// it does not log.
		super(type.getName());
	}

	protected String defaultDisplayName() {
		// Display name comes from the bundle key LBL_TP_loader_name.
		return NbBundle.getMessage(TPDataLoader.class, "LBL_TP_loader_name");
	}

	protected org.openide.util.actions.SystemAction[] defaultActions() {
		// The null entries act as separators in the context menu. Subclasses such as MDSDataLoader
		// inherit this action list.
		return new org.openide.util.actions.SystemAction[] {
				org.openide.util.actions.SystemAction
				.get(org.openide.actions.OpenAction.class),
				org.openide.util.actions.SystemAction
				.get(org.openide.actions.FileSystemAction.class),
				null,
				org.openide.util.actions.SystemAction
				.get(org.openide.actions.CutAction.class),
				org.openide.util.actions.SystemAction
				.get(org.openide.actions.CopyAction.class),
				org.openide.util.actions.SystemAction
				.get(org.openide.actions.PasteAction.class),
				null,
				org.openide.util.actions.SystemAction
				.get(org.openide.actions.DeleteAction.class), };
	}

	/**
	 * Every recognised file becomes a TPDataObject bound to this loader; subclasses override this
	 * to return their own type.
	 */
	protected org.openide.loaders.MultiDataObject createMultiObject(
			org.openide.filesystems.FileObject primaryFile)
	throws org.openide.loaders.DataObjectExistsException, java.io.IOException {
		// return a dataobject, "primaryFile is a FileObject for the primary
		// file that is recognized by the loader.
		return new TPDataObject(primaryFile, this);
	}

	/**
	 * @inheritDoc Implementation of the method defined in UniFileLoader
	 */
	protected org.openide.filesystems.FileObject findPrimaryFile(
			org.openide.filesystems.FileObject fo) {
		// check if it is a valid file for this loader
		if (fo.isFolder()) {
			// Folders are never claimed, even when their name ends in a registered extension.
			return null; // neither try handling folders
		}
		// Calls the possibly overridden getExtensions, so a subclass's extension list decides what
		// this method accepts.
		if (getExtensions().isRegistered(fo)) {
			return fo; // return, primaryFile found
		}

		// this file cannot be handled by this loader
		return null;
	}

	/**
	 * Returns the extension list for the loader.
	 * @return ExtensionList
	 */
	public org.openide.loaders.ExtensionList getExtensions() {
		// Built on first call only, from tp and TP, and stored without notifying listeners. A list
		// given to setExtensions replaces it.
		org.openide.loaders.ExtensionList extensions = (org.openide.loaders.ExtensionList) getProperty(PROP_EXTENSIONS);
		if (extensions == null) {
			extensions = new org.openide.loaders.ExtensionList();
			extensions.addExtension(TP_EXTENSION);
			extensions.addExtension(TP_EXTENSION.toUpperCase());
			putProperty(PROP_EXTENSIONS, extensions, false);
		}
		return extensions;
	}

	/**
	 * Updates the extension list for loader.
	 * @param ext ExtensionList
	 */
	public void setExtensions(org.openide.loaders.ExtensionList ext) {
		// Stored with notification, so listeners see the new list. A null list leads the next
		// getExtensions call to rebuild the default.
		putProperty(PROP_EXTENSIONS, ext, true);
	}
}
