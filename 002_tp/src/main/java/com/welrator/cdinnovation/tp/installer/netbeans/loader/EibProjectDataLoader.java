package com.welrator.cdinnovation.tp.installer.netbeans.loader;

import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.EibProjectDataObject;

import org.openide.loaders.UniFileLoader;

/**
 * The generated loader DataLoader for XML files.
 * The standard generated implementation of a netbeans DataLoader is adjusted to return 
 * an EibProjectDataObject instead of a MultiDataObject for valid files with the configured extension.  
 *
 */
public class EibProjectDataLoader extends UniFileLoader {

  /** Serial Version UID */
  protected static final long serialVersionUID = -4579746482156152493L;

  /** Property name for properties */
  public static final String PROP_EXTENSIONS = "extensions"; // NOI18N
  
  /**
   * getExtensions registers this in lower case and in upper case; other mixings such as "Eib" are
   * not added.
   */
  public static final String EIB_EXTENSION = "eib";
  
  

  /**
   * The loader of EibProjectDataObject, its representation class.
   */
  public EibProjectDataLoader() {
    super(EibProjectDataObject.class.getName());
  }

  /** Create the loader registered under the given class name.
   * @param type the class whose name identifies the loader
   */
  public EibProjectDataLoader(Class type) {
    // Subclasses pass their own class so they register under their own name.
    super(type.getName());
  }

  protected String defaultDisplayName() {
    return "Eib Project XML";
  }

  /**
   * Empty array: no context-menu actions are offered for these files.
   */
  protected org.openide.util.actions.SystemAction[] defaultActions() {
    return new org.openide.util.actions.SystemAction[] {
    };
  }

  /**
   * Every recognised file becomes an EibProjectDataObject bound to this loader.
   */
  protected org.openide.loaders.MultiDataObject createMultiObject(org.openide.filesystems.FileObject primaryFile) throws org.openide.loaders.DataObjectExistsException, java.io.IOException {
    // return a dataobject, "primaryFile is a FileObject for the primary file that is recognized by the loader.
    return new  EibProjectDataObject(primaryFile, this);
  }

  /**
   * @inheritDoc
   * Implementation of the method defined in UniFileLoader
   */
  protected org.openide.filesystems.FileObject findPrimaryFile(org.openide.filesystems.FileObject fo) {
    // check if it is a valid file for this loader
    if (fo.isFolder()) 
      {
	// Folders are never claimed, even when their name ends in a registered extension.
	return null; // neither try handling folders
      }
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
    // Built on first call only and stored without notifying listeners, so creating the default
    // fires no change. A list given to setExtensions replaces it.
    org.openide.loaders.ExtensionList extensions = (org.openide.loaders.ExtensionList) getProperty(PROP_EXTENSIONS);
    if (extensions == null) {
      extensions = new org.openide.loaders.ExtensionList();
      extensions.addExtension(EIB_EXTENSION);
      // Both the lower- and upper-case spellings are listed so either one is recognised.
      extensions.addExtension(EIB_EXTENSION.toUpperCase());
      putProperty(PROP_EXTENSIONS, extensions, false);
    }
    return extensions;
  }

  /**
   * Updates the extension list for loader.
   * @param ext ExtensionList
   */
  public void setExtensions(org.openide.loaders.ExtensionList ext) {
    // Stored with notification, so listeners see the new list.
    putProperty(PROP_EXTENSIONS, ext, true);
  }
}
