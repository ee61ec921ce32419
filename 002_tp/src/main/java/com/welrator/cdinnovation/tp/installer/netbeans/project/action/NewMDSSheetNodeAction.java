/*
 * Adds a context action that creates a controller sheet in the main open project from the first
 * usable template under Templates/Sheet. performAction finds that template in the default
 * filesystem, following shadow entries to their originals. It then hands the template to a
 * TemplateWizard that writes into the project's design folder. Any exception along the way is
 * logged instead of propagated, including the cast failing when the main project is not a
 * TPProject. ProjectDirNode offers the shared instance on the controller sheet folder of a main
 * project.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.project.action;

import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;

import org.apache.log4j.Logger;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.Repository;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataShadow;
import org.openide.loaders.TemplateWizard;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

/**
 * This action simply creates a new controller sheet in the current main TPProject
 */
public class NewMDSSheetNodeAction extends NodeAction {

	protected static final Logger log = Logger.getLogger(NewMDSSheetNodeAction.class);

	// Shared instance
	private static NewMDSSheetNodeAction instance = new NewMDSSheetNodeAction();
	/**
	 * Returns the one instance created at class load, which ProjectDirNode.getActions puts in the
	 * folder popup.
	 */
	public static NewMDSSheetNodeAction getInstance() {
		return instance;
	}

	// Helpers
	private boolean isValidTemplate(DataObject template) {
		// A candidate must be non-null, flagged as a template and still valid; shadows are already
		// resolved before this check.
		return template != null && template.isTemplate() && template.isValid();
	}

	protected void performAction(Node[] nodes) {
		try {
			TPProject project = (TPProject)OpenProjects.getDefault().getMainProject();
			DataFolder templateListFolder = null;
			DataObject template = null;

			// Find the template
			FileObject fo = Repository.getDefault().getDefaultFileSystem().findResource("Templates/Sheet");
			if (fo != null)
				templateListFolder = DataFolder.findFolder(fo);

			if (templateListFolder != null) {
				// Find it in the Config filesystem
				DataObject [] data = templateListFolder.getChildren();
				for (int i = 0; i < data.length; i ++) {
					DataObject dobj = data[i];
					if (dobj instanceof DataShadow) {
						// A shadow is only a link inside the template folder, so its original
						// object is what gets tested and instantiated.
						dobj = ((DataShadow) dobj).getOriginal();
					}
					if (isValidTemplate(dobj)) {
						template = dobj;
						// Only the first qualifying child in folder order is used; later templates
						// are ignored.
						break;
					}
				}
			}

			// Create from template
			TemplateWizard wizard = new TemplateWizard();
			wizard.setTargetName("Sheet_");
			wizard.instantiate(template, DataFolder.findFolder(project.getDesignFolder(true)));
		} catch(Exception e) {
			log.error("Cannot create Page ", e);
		}
	}

	/**
	 * Enabled for any selection, including none, because the target comes from the main project
	 * rather than from the nodes.
	 */
	protected boolean enable(Node[] nodes) {
		return true;
	}

	public String getName() {
		return "New Controller Sheet";
	}

	public HelpCtx getHelpCtx() {
		return HelpCtx.DEFAULT_HELP;
	}

	protected boolean asynchronous() {
		// False makes performAction run in the caller's thread instead of being scheduled
		// asynchronously.
		return false;
	}
}
