package com.welrator.cdinnovation.tp.installer.netbeans.project.action;

import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProjectFactory;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.apache.log4j.Logger;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;

/**
 * File menu action: asks the name, parent folder and page size of a new TP project, creates it
 * with TPProjectFactory.createNewTPProject and opens it.
 */
public final class NewTPProjectAction extends AbstractAction {

	private static final Logger log = Logger.getLogger(NewTPProjectAction.class);

	public NewTPProjectAction() {
		putValue(NAME, "New TP Project...");
	}

	public void actionPerformed(ActionEvent e) {
		// Both spinner models run from 1 to 10000, so the page width and height passed on are
		// never zero or negative.
		JTextField name = new JTextField("TPProject", 20);
		JTextField folder = new JTextField(System.getProperty("user.home"), 20);
		JSpinner width = new JSpinner(new SpinnerNumberModel(800, 1, 10000, 1));
		JSpinner height = new JSpinner(new SpinnerNumberModel(600, 1, 10000, 1));
		JPanel panel = new JPanel(new GridLayout(4, 2, 5, 5));
		panel.add(new JLabel("Project name:"));
		panel.add(name);
		panel.add(new JLabel("Folder:"));
		panel.add(folder);
		panel.add(new JLabel("Width:"));
		panel.add(width);
		panel.add(new JLabel("Height:"));
		panel.add(height);
		// Cancel or closing the dialog returns before anything is created.
		if (DialogDisplayer.getDefault().notify(new DialogDescriptor(panel, "New TP Project")) != DialogDescriptor.OK_OPTION) {
			return;
		}
		String projectName = name.getText().trim();
		File dir = new File(folder.getText().trim());
		// A path that is not an existing directory gives a null dest, which is refused below.
		// FileUtil.toFileObject expects a normalized file.
		FileObject dest = dir.isDirectory() ? FileUtil.toFileObject(FileUtil.normalizeFile(dir)) : null;
		// An existing folder is refused: createNewTPProject deletes what it made when it fails.
		if (projectName.length() == 0 || dest == null || dest.getFileObject(projectName) != null) {
			DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
					"Give a project name that does not exist yet in an existing folder.", NotifyDescriptor.ERROR_MESSAGE));
			return;
		}
		// Creating the files and finding the project both throw IOException, and either one ends
		// in the message below. The spinner models were built from ints, so their values are
		// Integers.
		try {
			// The page and sheet are named Empty: the new project's start page is pages/Empty.tp.
			DataFolder created = TPProjectFactory.createNewTPProject(projectName, DataFolder.findFolder(dest), "Empty",
					((Integer) width.getValue()).intValue(), ((Integer) height.getValue()).intValue());
			// the folders asked for their project while the files were made are no projects in the cache
			ProjectManager.getDefault().clearNonProjectCache();
			Project project = ProjectManager.getDefault().findProject(created.getPrimaryFile());
			// false: subprojects are not opened along with it.
			OpenProjects.getDefault().open(new Project[] { project }, false);
		} catch (IOException ex) {
			// The stack trace goes to the log and only the message goes to the user.
			log.error("Cannot create project " + projectName, ex);
			DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(ex.getMessage(), NotifyDescriptor.ERROR_MESSAGE));
		}
	}
}
