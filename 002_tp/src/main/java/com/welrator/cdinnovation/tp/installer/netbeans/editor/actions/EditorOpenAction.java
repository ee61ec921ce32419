/*
 * Opens and closes a TP document in its editor window through the NetBeans OpenSupport mechanism.
 * The constructor pairs the data object's entry with an Environment. The Environment's
 * findCloneableOpenSupport looks the support back up as the data object's OpenCookie.
 * createCloneableTopComponent builds the EditorTopComponent that shows the document.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.editor.actions;

import com.welrator.cdinnovation.tp.installer.netbeans.editor.view.EditorTopComponent;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.TPDataObject;

import org.openide.cookies.CloseCookie;
import org.openide.cookies.OpenCookie;
import org.openide.loaders.DataObject;
import org.openide.loaders.MultiDataObject;
import org.openide.loaders.OpenSupport;
import org.openide.windows.CloneableOpenSupport;
import org.openide.windows.CloneableTopComponent;

public final class EditorOpenAction extends OpenSupport implements OpenCookie, CloseCookie {

	private static class Environment extends OpenSupport.Env {
		private static final long serialVersionUID = -201357885497625243L;

		public Environment(DataObject obj) {
			super(obj);
		}

		public org.openide.windows.CloneableOpenSupport findCloneableOpenSupport() {
			// The cast throws ClassCastException if the OpenCookie registered on the data object
			// is not a CloneableOpenSupport.
			return (CloneableOpenSupport) getDataObject().getCookie(OpenCookie.class);
		}
	}

	/** Creates a new instance of EditorOpenAction */
	public EditorOpenAction(MultiDataObject.Entry entry) {
		super(entry, new Environment(entry.getDataObject()));
	}

	protected CloneableTopComponent createCloneableTopComponent() {
		// The entry's data object must be a TPDataObject, or this cast throws.
		return new EditorTopComponent((TPDataObject) entry.getDataObject());
	}
}
