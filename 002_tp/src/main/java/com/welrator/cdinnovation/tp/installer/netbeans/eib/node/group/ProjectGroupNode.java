/*
 * Root node for an EIB project in the group tree, plus static helpers that delete sub, mid and
 * main groups. Its action asks for a main group's name, description and address, and retries until
 * it gets an unused address in 0–15 or the dialog is cancelled. Each delete helper detaches the
 * group from its model parent. For each affected sub group, it deletes the MDS canvas objects with
 * that sub group's id, plus any load definition the sub group consumes and that definition's macro
 * loads. The helpers then flag the main project as changed and notify state listeners.
 * deleteMainGroup is built from the other two.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.group;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.StateManager;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.MultiInputPane;
import com.welrator.eib.EibDuplicateAddressException;
import com.welrator.eib.LoadDef;
import com.welrator.eib.MainGroup;
import com.welrator.eib.MidGroup;
import com.welrator.eib.Project;
import com.welrator.eib.SubGroup;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.Children;
import org.openide.windows.WindowManager;

public class ProjectGroupNode extends BasicNode {
	public ProjectGroupNode(Children child, Image icon, Object eib) {
		// The project node is the top of the tree, so it has no NodeUpdater parent.
		super(child, icon, eib, null);
	}

	@Override
	public String getDisplayName() {
		Project project = (Project)eibReference;
		return project.getDisplayName();
	}

	public Action[] getActions(boolean b){
		// Despite the variable name, this action adds a main group.
		Action remove = new AbstractAction("Add New Main Group") {
			public void actionPerformed(final ActionEvent e) {
				String[] results = {"", "", ""};

				boolean errorOccured = false;
				do {
					results = MultiInputPane.showMultiInputDialog(WindowManager.getDefault().getMainWindow(),
							new String[]{"Main Group Name", "Main Group Description", "Main Group Address",}, results, "Add New Main Group", null, false);

					// A null results array means the dialog was cancelled.
					if (results == null) {
						return;
					} else {
						try {
							int addr = Integer.parseInt(results[2]);
							// Main group addresses must be 0–15; "16" or "-1" reopens the dialog.
							if (addr > 15 || addr < 0) {
								NetbeansUtil.showInformationDialog("Invalid Address Range must be between [0-15] !\nEntry Ignored !");
								errorOccured = true;
								continue;
							}
						} catch (NumberFormatException nfe) {
							NetbeansUtil.showInformationDialog("Invalid Address !\nEntry Ignored !");
							errorOccured = true;
							continue;
						}

						// A null description becomes an empty string.
						MainGroup main = new MainGroup(results[0], results[1] != null ? results[1] : "", Integer.parseInt(results[2]));
						Project project = (Project)eibReference;
						try {
							project.addGroup(main);
							((TPProject)OpenProjects.getDefault().getMainProject()).setEibProjectChanged(true);
						} catch (EibDuplicateAddressException e1) {
							// Duplicate address: the group is not added and the dialog reopens
							// with the same values.
							NetbeansUtil.showInformationDialog("Main Group Address Already Exists!\nEntry Ignored !");
							errorOccured = true;
							continue;
						}

						if (getChildren() instanceof NodeUpdater) {
							((NodeUpdater)getChildren()).refreshKeys();
						}
						// A successful add ends the action after refreshing the children.
						return;
					}
				} while (errorOccured);
			}
		};
		return new Action[] {remove};
	}

	public static void deleteSubGroup(final SubGroup sg){
		// The sub group is removed from its mid group if it has one, otherwise from its main
		// group.
		if (sg.getMidGroup() != null) sg.getMidGroup().removeSubGroup(sg); else sg.getMainGroup().removeSubGroup(sg);

		// With no main project open, only the model is changed.
		TPProject tpProj = (TPProject)OpenProjects.getDefault().getMainProject();
		if (tpProj != null) {
			tpProj.deleteAllMDSCanvasObjectsForPeerId(sg.getId());
			Project eibProject = tpProj.getEibProject();
			if(eibProject != null) {
				tpProj.setEibProjectChanged(true);
				// A load definition consumed by this sub group is removed together with its macro
				// loads. Listeners are notified only in that case.
				LoadDef loadDef = eibProject.getLoadDefByConsumer(sg);
				if(loadDef != null) {
					tpProj.removeAllMacroLoads(loadDef);
					eibProject.removeLoadDef(loadDef);
					StateManager.getDefault().notifyStateListeners(tpProj);
				}
			}
		}
	}

	public static void deleteMidGroup(final MidGroup mg){
		TPProject tpProj = (TPProject)OpenProjects.getDefault().getMainProject();
		// iter.remove() is called for each sub group before its canvas objects and load definition
		// are cleaned up.
		Iterator iter = mg.groups();
		while (iter != null && iter.hasNext()) {
			SubGroup sg = (SubGroup)iter.next();
			iter.remove();
			if (tpProj != null) {
				tpProj.deleteAllMDSCanvasObjectsForPeerId(sg.getId());
				Project eibProject = tpProj.getEibProject();
				if(eibProject != null) {
					LoadDef loadDef = eibProject.getLoadDefByConsumer(sg);
					if(loadDef != null) {
						tpProj.removeAllMacroLoads(loadDef);
						eibProject.removeLoadDef(loadDef);
					}
				}
			}
		}
		// The mid group itself is detached only after all of its sub groups are processed.
		mg.getMainGroup().removeMidGroup(mg);
		if(tpProj != null) {
			StateManager.getDefault().notifyStateListeners(tpProj);
			tpProj.setEibProjectChanged(true);
		}
	}

	public static void deleteMainGroup(final MainGroup mg){
		// The children are copied first, because deleteMidGroup and deleteSubGroup remove them
		// from mg while the loops below run.
		Vector<MidGroup> groups = new Vector<MidGroup>();
		Vector<SubGroup> subGroups = new Vector<SubGroup>();
		Iterator iter = mg.groups();
		while (iter != null && iter.hasNext()) {
			groups.add((MidGroup)iter.next());
		}
		iter = mg.subGroups();
		while (iter != null && iter.hasNext()) {
			subGroups.add((SubGroup)iter.next());
		}
		for (int i = 0; i < groups.size(); i++) {
			// Each delete call notifies listeners on its own; one more notification follows at the
			// end.
			deleteMidGroup(groups.get(i));
		}
		for (int i = 0; i < subGroups.size(); i++) {
			deleteSubGroup(subGroups.get(i));
		}
		// The main group is removed from its project only if it has one.
		Project prj = mg.getProject();
		if (prj != null) {
			prj.removeGroup(mg);
		}
		TPProject tpProj = (TPProject)OpenProjects.getDefault().getMainProject();
		if(tpProj != null) {
			StateManager.getDefault().notifyStateListeners(tpProj);
			tpProj.setEibProjectChanged(true);
		}
	}

}
