package com.welrator.cdinnovation.tp.installer.netbeans.loader;

import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;

import org.apache.log4j.Logger;
import org.openide.util.NbBundle;

/**
 * The generated Loader DataLoader for CDInnovation TP (mds) files.
 * The standard generated implementation of a netbeans DataLoader is adjusted to return 
 * an MDSDataObject instead of a MultiDataObject for valid files with the configured extension.  
 *
 */
public class MDSDataLoader extends TPDataLoader {

	public static final String MDS_EXTENSION = "mds";

	private static final Logger log = Logger.getLogger(MDSDataLoader.class);

	/** Create the loader for MDSDataObject.
	 */
	public MDSDataLoader(){
		// MDSDataObject is the representation class. That superclass constructor does not log, so
		// logging is done here.
		super(MDSDataObject.class);
		log.info("constructor()");
	}

	@Override
	protected String defaultDisplayName() {
		// Display name comes from the bundle key LBL_MDS_loader_name.
		return NbBundle.getMessage(MDSDataLoader.class, "LBL_MDS_loader_name");
	}

	@Override
	protected org.openide.loaders.MultiDataObject createMultiObject(
			org.openide.filesystems.FileObject primaryFile)
	throws org.openide.loaders.DataObjectExistsException, java.io.IOException {
		// Actions and primary-file matching are inherited from TPDataLoader; only the data object
		// type differs.
		return new MDSDataObject(primaryFile, this);
	}

	/**
	 * Returns the extension list for the loader.
	 * @return ExtensionList
	 */
	@Override
	public org.openide.loaders.ExtensionList getExtensions() {
		// Overridden so the default list holds mds and MDS instead of tp and TP. It is built on
		// first call and stored without notifying listeners.
		org.openide.loaders.ExtensionList extensions = (org.openide.loaders.ExtensionList) getProperty(PROP_EXTENSIONS);
		if (extensions == null) {
			extensions = new org.openide.loaders.ExtensionList();
			extensions.addExtension(MDS_EXTENSION);
			extensions.addExtension(MDS_EXTENSION.toUpperCase());
			putProperty(PROP_EXTENSIONS, extensions, false);
		}
		return extensions;
	}

	/**
	 * Updates the extension list for loader.
	 * @param ext ExtensionList
	 */
	@Override
	public void setExtensions(org.openide.loaders.ExtensionList ext) {
		// Stored with notification, so listeners see the new list.
		putProperty(PROP_EXTENSIONS, ext, true);
	}
}
