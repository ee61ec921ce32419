/*
 * Represents an EIB project file as a data object shown through an EibProjectDataNode, and refuses
 * moving and copying. Modification state drives one EibProjectSaveAction cookie: setModified adds
 * it when a non-template object becomes modified and removes it otherwise, so saving is offered
 * only while changes are pending.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.loader.data;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.EibProjectSaveAction;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.EibProjectDataLoader;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.node.EibProjectDataNode;

import java.io.IOException;

import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;

public class EibProjectDataObject extends MultiDataObject {

	private static final long serialVersionUID = 6338432116068357651L;

	/**
	 * Created once per object without any argument, and only placed in the cookie set by
	 * addSaveCookie.
	 */
	protected SaveCookie saveCookie = new EibProjectSaveAction();

	public EibProjectDataObject(FileObject pf, EibProjectDataLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
    }

    @Override
    public boolean isMoveAllowed() {
    	return false;
    }

    @Override
    public boolean isCopyAllowed() {
    	return false;
    }

	public HelpCtx getHelpCtx () {
            return HelpCtx.DEFAULT_HELP;
        }

    @Override
	protected Node createNodeDelegate() {
        return new EibProjectDataNode(this);
    }

	public String getIconURL() {
		return EibProjectDataNode.ICON_URL;
	}

    @Override
	public void setModified(boolean bModified) {
	    // Templates never get the cookie: a template passed true still has it removed, and is
	    // reported to the superclass as unmodified.
	    if( bModified && !isTemplate())
            addSaveCookie();
        else
            removeSaveCookie();
        if( this.isTemplate())
            super.setModified(false);
        else
            super.setModified(bModified);
    }

	/**
	 * add save cookie to the cookie set if it is not there
	 */
	protected void addSaveCookie()
	{
		// Skips the add when any SaveCookie is already found, so repeated calls with true add it
		// only once.
		if (getCookie( SaveCookie.class) == null)
			getCookieSet().add( saveCookie);
	}

	/**
	 * remove save cookie from the cookie set if it is there
	 */
	protected void removeSaveCookie()
	{
		SaveCookie save = getCookie( SaveCookie.class);
		if (save != null)
			getCookieSet().remove( save);
	}
}
