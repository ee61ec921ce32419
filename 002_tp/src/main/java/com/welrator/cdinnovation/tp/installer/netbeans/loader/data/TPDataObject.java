/*
 * Wraps a page file as a data object that carries open, print and save cookies and an optional
 * ObjectCanvas. The constructor registers the open and print cookies at once, while the save
 * cookie appears only through setModified on a non-template object. Moving, copying and renaming
 * are refused; deleting is allowed only when the main open project is a TPProject that holds this
 * object, and a completed delete clears the canvas's graph objects.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.loader.data;

import com.welrator.cdinnovation.tp.installer.netbeans.editor.actions.EditorOpenAction;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.actions.EditorPrintAction;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.actions.EditorSaveAction;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.TPDataLoader;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.node.TPDataNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.actions.PrintAction;
import org.openide.cookies.SaveCookie;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObjectExistsException;
import org.openide.loaders.MultiDataObject;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;

public class TPDataObject extends MultiDataObject {
	protected static final Logger log = Logger.getLogger(TPDataObject.class);
	/**
	 * Built once in the constructor and bound to this object; setModified adds it to or removes it
	 * from the cookie set.
	 */
	protected SaveCookie saveCookie;

	/**
	 * Null until setCanvas is called, in which case handleDelete skips the canvas cleanup.
	 */
	protected ObjectCanvas canvas;

	protected boolean fromTemplate = false;

	private static final long serialVersionUID = 6338432116068357651L;

	public TPDataObject(FileObject pf, TPDataLoader loader) throws DataObjectExistsException, IOException {
        super(pf, loader);
        // Enables the shared PrintAction singleton each time a page object is constructed.
        PrintAction.get(PrintAction.class).setEnabled(true);
        saveCookie = new EditorSaveAction(this);
        this.getCookieSet().add(new EditorOpenAction(this.getPrimaryEntry()));
        this.getCookieSet().add(new EditorPrintAction(this));
    }

    @Override
    protected void handleDelete() throws IOException {
	    super.handleDelete();
	    // Runs after the superclass has deleted the file; if that deletion throws, the canvas
	    // objects are left in place.
	    if (canvas != null) {
	        canvas.removeGraphObjects();
	    }
    }

    @Override
    public boolean isMoveAllowed() {
    	return false;
    }

    @Override
    public boolean isCopyAllowed() {
    	return false;
    }

    public boolean isFromTemplate() {
        return this.fromTemplate;
    }

    /**
     * @return true if this object physically belongs to the loaded project
     */
    @Override
    public boolean isDeleteAllowed()
    {
        boolean res = false;
        Project main = OpenProjects.getDefault().getMainProject();
        // Any other project type, or no main project at all, leaves the result false, so with no
        // open main project the object cannot be deleted.
        if(main != null && main instanceof TPProject) {
            // MDS pages are checked through hasMDSDataObject, every other page through
            // hasTPDataObject.
            if(this instanceof MDSDataObject) {
                res = ((TPProject)main).hasMDSDataObject((MDSDataObject)this);
            } else {
                res = ((TPProject)main).hasTPDataObject(this);
            }
        }
        return res;
    }

    @Override
    public boolean isRenameAllowed()
    {
        boolean res = false;
        return res;
    }

    @Override
	protected FileObject handleRename( String name) throws IOException
	{
	    System.out.println("TPDataObject.handleRename( '" +name +"' ) is called!");
        FileObject res = null;
	    try {
	        // An IOException is printed and rethrown; any other Throwable is printed and not
	        // rethrown, so the method then returns null.
	        res = super.handleRename( name);
	    } catch ( IOException th) {
            System.out.println("TPDataObject.handleRename( '" +name +"' ) IO Exception: " +th.getMessage());
            th.printStackTrace();
            throw th;
	    } catch ( Throwable th) {
            System.out.println("TPDataObject.handleRename( '" +name +"' ) Throwable: " +th.getMessage());
            th.printStackTrace();
	    }
	    return res;
	}

	public void setFromTemplate( boolean fromTemplate) {
        this.fromTemplate = fromTemplate;
	}

	public ObjectCanvas getCanvas() {
		return canvas;
	}

	public void setCanvas( ObjectCanvas canvas) {
		this.canvas = canvas;
	}

    @Override
	public void setModified(boolean bModified) {
	    // A template never carries the save cookie and is always passed to the superclass as
	    // unmodified, whatever bModified says.
	    if( bModified && !isTemplate())
            addSaveCookie();
        else
            removeSaveCookie();
        if( this.isTemplate())
            super.setModified(false);
        else
            super.setModified(bModified);
    }

    public HelpCtx getHelpCtx () {
            return HelpCtx.DEFAULT_HELP;
        }

	/**
	 * create using node
	 */
    @Override
	protected Node createNodeDelegate() {
        return new TPDataNode(this);
    }

	public String getIconURL() {
		return TPDataNode.ICON_URL;
	}

	/**
	 * add save cookie to the cookie set if it is not there
	 */
	protected void addSaveCookie()
	{
		// Adds the bound save action only when no SaveCookie is currently found, so repeated
		// modifications add it once.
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
