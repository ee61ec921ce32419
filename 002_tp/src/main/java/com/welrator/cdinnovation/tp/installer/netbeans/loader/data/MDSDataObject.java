/*
 * Specialises TPDataObject so that it is shown through an MDSDataNode with the MDS icon; the
 * constructor, cookies, save handling and delete rules all come from the parent class.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.loader.data;

import com.welrator.cdinnovation.tp.installer.netbeans.loader.TPDataLoader;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.node.MDSDataNode;

import java.io.IOException;

import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.nodes.Node;

public class MDSDataObject extends TPDataObject {

	/**
	 * @param pf file of page
	 * @param loader data loader
	 * @throws DataObjectExistsException
	 * @throws IOException
	 */
	public MDSDataObject(FileObject pf, TPDataLoader loader) throws DataObjectExistsException, IOException {
		super(pf, loader);
	}

	/**
	 * create using node
	 */
    @Override
	protected Node createNodeDelegate() {
        // TPDataObject.isDeleteAllowed checks instances of this class with hasMDSDataObject
        // instead of hasTPDataObject.
        return new MDSDataNode(this);
    }

    @Override
	public String getIconURL() {
		return MDSDataNode.ICON_URL;
	}
}
