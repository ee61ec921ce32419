/*
 * Window that hosts the object-canvas editor for one TP document inside the NetBeans window
 * system. The constructor first decides whether the document belongs to the main open project. It
 * builds an EditorView with that flag, wraps the view's panel in a scroll pane and installs copy,
 * cut, paste and delete actions in the action map. Those actions register with ChangeManager and
 * act on the canvas only when the view has one. The open, activate, deactivate and close callbacks
 * report to ChangeManager, and closing offers to save unsaved changes of main-project documents.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.editor.view;

import com.welrator.cdinnovation.tp.commands.CommandInvoker;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeListener;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.ChangeManager;
import com.welrator.cdinnovation.tp.installer.netbeans.editor.UndoRedoManager;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.MDSDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.TPDataObject;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.objectcanvas.ObjectCanvas;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.text.DefaultEditorKit;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.ErrorManager;
import org.openide.awt.UndoRedo;
import org.openide.filesystems.FileUtil;
import org.openide.util.Utilities;
import org.openide.windows.CloneableTopComponent;
import org.openide.windows.TopComponent;

public class EditorTopComponent extends CloneableTopComponent {

	private static final long serialVersionUID = -4406123424835839120L;

	protected EditorView editor = null;

	protected TPDataObject dataObject;

	/**
	 * Holds this component so the anonymous actions can pass it to ChangeManager.editorActivated;
	 * it stays null after the no-argument constructor.
	 */
	protected EditorTopComponent instance = null;

	protected transient UndoRedo manager;

	/**
	 * True when the main open project contains this document. Cut, paste, delete and the save
	 * prompt on closing depend on it, and it is handed to EditorView; readExternal does not
	 * restore it.
	 */
	protected transient boolean isMainProjectFile;

	/**
	 * Used for externalization; fields stay null until readExternal runs.
	 */
	public EditorTopComponent() {
	}

	public boolean isMainProjectFile() {
		return isMainProjectFile;
	}

	public EditorTopComponent(TPDataObject dataObject) {
		instance = this;
		this.dataObject = dataObject;
		//In case this is a MDSDataObject
		if (dataObject instanceof MDSDataObject) {
			// With no main project the flag is false. A main project that is not a TPProject makes
			// the cast throw ClassCastException.
			isMainProjectFile = OpenProjects.getDefault().getMainProject() != null && ((TPProject) OpenProjects.getDefault().getMainProject()).hasMDSDataObject((MDSDataObject) dataObject);
		}
		//In case this is a TPDataObject
		else {
			isMainProjectFile = OpenProjects.getDefault().getMainProject() != null && ((TPProject) OpenProjects.getDefault().getMainProject()).hasTPDataObject(dataObject);
		}
		// initData must run before initComponents, because initComponents asks the editor for its
		// panel; both need isMainProjectFile to be set already.
		initData(dataObject);
		initComponents();
		// Clears the flag after the canvas has been built and loaded, so a freshly opened document
		// starts unmodified.
		dataObject.setModified(false);
		setFocusTraversalKeysEnabled(false);
		setRequestFocusEnabled(true);
		setFocusable(true);
		setFocusTraversalKeysEnabled(false);
		Border raisedbevel = BorderFactory.createRaisedBevelBorder();
		Border loweredbevel = BorderFactory.createLoweredBevelBorder();
		setBorder(BorderFactory.createCompoundBorder(raisedbevel, loweredbevel));

		// Base for the editing actions. Each one registers with ChangeManager and starts disabled.
		// When asked to enable, it turns on only if the view has a canvas and either elements are
		// selected or the action needs no selection.
		abstract class BaseAction extends AbstractAction implements ChangeListener {
			private boolean requiresSelectedElements = false;

			public BaseAction(boolean requires) {
				super();
				requiresSelectedElements = requires;
				ChangeManager.getDefault().addChangeListener(this);
				setEnabled(false);
			}

			public void stateChanged(boolean activated) {
				setEnabled(activated);
			}

			public void setEnabled(boolean enabled) {
				if (enabled && editor != null) {
					ObjectCanvas oc = editor.getObjectCanvas();
					if (oc != null && (oc.getSelectedElements().size() != 0 || !requiresSelectedElements)) {
						super.setEnabled(true);
						return;
					}
				}
				super.setEnabled(false);
			}
		}

		BaseAction copyAction = new BaseAction(true) {
			public void actionPerformed(ActionEvent e) {
				if (editor != null) {
					ObjectCanvas oc = editor.getObjectCanvas();
					if (oc != null) {
						oc.copySelectedElements();
						ChangeManager.getDefault().editorActivated(instance);
					}
				}
			}

			// Overrides the base check, so copy ignores both the requested state and the
			// selection. It is enabled whenever a canvas exists and the document is not an
			// MDSDataObject. The base constructor already calls this override, so copy can start
			// enabled.
			public void setEnabled(boolean enabled) {
				if (editor != null) {
					ObjectCanvas oc = editor.getObjectCanvas();
					if (oc != null && !(dataObject instanceof MDSDataObject)) {
						super.setEnabled(true);
						return;
					}
				}
				super.setEnabled(false);
			}
		};
		BaseAction cutAction = new BaseAction(true) {
			public void actionPerformed(ActionEvent e) {
				// Cut, paste and delete change the document, so they act only on main-project
				// files; copy works on any document.
				if (editor != null && isMainProjectFile) {
					ObjectCanvas oc = editor.getObjectCanvas();
					if (oc != null) {
						oc.cutSelectedElements();
						ChangeManager.getDefault().editorActivated(instance);
					}
				}
			}

			public void setEnabled(boolean enabled) {
				// Like copy, cut ignores the selection here, and in addition it needs a
				// main-project file.
				if (editor != null && isMainProjectFile) {
					ObjectCanvas oc = editor.getObjectCanvas();
					if (oc != null && !(dataObject instanceof MDSDataObject)) {
						super.setEnabled(true);
						return;
					}
				}
				super.setEnabled(false);
			}
		};
		BaseAction pasteAction = new BaseAction(false) {
			public void actionPerformed(ActionEvent e) {
				if (editor != null && isMainProjectFile) {
					ObjectCanvas oc = editor.getObjectCanvas();
					if (oc != null) {
						oc.pasteFromClipboard();
						ChangeManager.getDefault().editorActivated(instance);
					}
				}
			}

			public void setEnabled(boolean enabled) {
				if (editor != null && isMainProjectFile) {
					ObjectCanvas oc = editor.getObjectCanvas();
					// Paste also asks the canvas whether there is anything to paste.
					if (oc != null && oc.canPaste() && !(dataObject instanceof MDSDataObject)) {
						super.setEnabled(true);
						return;
					}
				}
				super.setEnabled(false);
			}
		};

		BaseAction deleteAction = new BaseAction(true) {
			public void actionPerformed(ActionEvent e) {
				if (editor != null && isMainProjectFile) {
					ObjectCanvas oc = editor.getObjectCanvas();
					if (oc != null) {
						oc.removeAllSelectedElements(true);
						ChangeManager.getDefault().editorActivated(instance);
					}
				}
			}

			public void setEnabled(boolean enabled) {
				// Delete is enabled for any main-project canvas, MDS documents included,
				// regardless of the selection.
				if (editor != null && isMainProjectFile) {
					ObjectCanvas oc = editor.getObjectCanvas();
					if (oc != null) {
						super.setEnabled(true);
						return;
					}
				}
				super.setEnabled(false);
			}
		};

		// These standard editor-kit keys let the global copy, cut and paste actions find these
		// implementations while this window is active.
		ActionMap map = getActionMap();
		map.put(DefaultEditorKit.copyAction, copyAction);
		map.put(DefaultEditorKit.cutAction, cutAction);
		map.put(DefaultEditorKit.pasteAction, pasteAction);
		map.put("delete", deleteAction);

	}

	/**
	 * Binds the window's display name to the document's node, so renaming the node renames the
	 * tab.
	 */
	protected void initData(TPDataObject dobj) {
		editor = new EditorView(isMainProjectFile);
		editor.setTP(dobj);

		TopComponent.NodeName.connect(this, dobj.getNodeDelegate());
	}

	protected void initComponents() {
		setLayout(new java.awt.BorderLayout());
		// getPanel builds and loads the canvas on its first call, so this is where the document
		// file is read.
		add(new javax.swing.JScrollPane(editor.getPanel()), BorderLayout.CENTER);
	}

	public EditorView getEditor() {
		return editor;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		// Only the data object follows the superclass state, and readExternal reads it back in the
		// same order.
		out.writeObject(editor.getTP());
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		TPDataObject tp = (TPDataObject) in.readObject();
		initComponents();
		initData(tp);
	}

	protected void componentActivated() {
		ChangeManager.getDefault().editorActivated(this);
		super.componentActivated();
		// Every activation invalidates all canvas objects and repaints the canvas.
		if (dataObject != null) {
			ObjectCanvas oc = dataObject.getCanvas();
			if (oc!=null) {
				
				oc.invalidateAllObjects();
				oc.repaint();
			}
		}
	}

	protected void componentClosed() {
		//the editor is closing
		if (dataObject != null && dataObject.isModified() && isMainProjectFile()) {
			boolean result = NetbeansUtil.showConfirmationDialog("File " + dataObject.getPrimaryFile().getNameExt() + " has been modified.\nDo you want to save it ?", "File Modified");
			if (result) {
				ObjectCanvas oc = dataObject.getCanvas();
				if (oc != null && !dataObject.isTemplate()) {
					try {
						oc.saveCanvas(FileUtil.toFile(dataObject.getPrimaryFile()).getPath());
						Project main = OpenProjects.getDefault().getMainProject();
						// The EIB project is saved only after a confirmed canvas save and only
						// when the main project is a TPProject.
						if (main != null && main instanceof TPProject) {
							((TPProject) main).saveEibProject();
						}
					} catch (IOException e) {
						// A failed save is reported but closing continues, and the store command
						// is still updated.
						ErrorManager.getDefault().notify(e);
					}
					CommandInvoker.getInstance(oc).updateStoreCommand();
				}
			}
			dataObject.setModified(false);
		}
		ChangeManager.getDefault().editorClosed(this);
		super.componentClosed();
	}

	protected void componentDeactivated() {
		ChangeManager.getDefault().editorDeactivated(this);
		super.componentDeactivated();
	}

	protected void componentOpened() {
		ChangeManager.getDefault().editorOpened(this);
		super.componentOpened();
	}

	protected CloneableTopComponent createClonedObject() {
		// The clone gets a new EditorView, whose getPanel creates a new ObjectCanvas and stores it
		// on the shared data object in place of the old one.
		return new EditorTopComponent(editor.getTP());
	}

	public Action[] getActions() {
		return new Action[] {
		};
	}

	public Image getIcon() {
		return Utilities.loadImage(dataObject.getIconURL());
	}

	public int getPersistenceType() {
		// Tells the window system never to store this window between sessions.
		return TopComponent.PERSISTENCE_NEVER;
	}

	public EditorView getTPEditor() {
		return editor;
	}

	public UndoRedo getUndoRedo() {
		if (manager == null) {
			// Created on first request and reused afterwards. It uses the canvas that EditorView
			// stored on the data object, so the panel must already have been built.
			manager = new UndoRedoManager(editor.getTP().getCanvas(), dataObject);
		}
		return manager;
	}

	public void open() {
		super.open();
		// Opening also makes the window active, which in turn triggers componentActivated.
		requestActive();
	}

	protected String preferredID() {
		// A random suffix gives each window its own ID, so several editors can be open at the same
		// time.
		return "tp" + Math.random();
	}

	/**
	 * @return the DataObject
	 */
	public TPDataObject getDataObject() {
		return dataObject;
	}
}
