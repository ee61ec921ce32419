/*
 * Supplies the child nodes of a main group in the NetBeans tree: one node per mid group returned
 * by group.groups(), each with its own SubGroupChildren below it. The constructor registers the
 * instance with LogicalPanel and loads the keys. addNotify reloads the keys and removeNotify
 * clears them. Each mid group node can remove itself through ProjectGroupNode.deleteMidGroup and
 * then refresh this list. It can also add a sub group through the static addSubgroup dialog loop,
 * which accepts a MidGroup or a MainGroup as target.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.group;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.EibTypeEditor;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.LogicalPanel;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.MultiInputPane;
import com.welrator.eib.EibDuplicateAddressException;
import com.welrator.eib.MainGroup;
import com.welrator.eib.MidGroup;
import com.welrator.eib.Project;
import com.welrator.eib.SubGroup;
import com.welrator.eibbus.EibAddr;
import com.welrator.eibbus.data.EibTypeDef;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.netbeans.api.project.ui.OpenProjects;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;
import org.openide.windows.WindowManager;

public class MiddleGroupChildren extends Children.Keys implements NodeUpdater {
	/**
	 * One icon, loaded when the class loads, shared by every mid group node.
	 */
	private static Image image = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_middle_group.png");
	private Project project;
	private MainGroup group;
	
	public MiddleGroupChildren(MainGroup group, Project project) {
		this.project = project;
		this.group = group;
		// Registers this children object with LogicalPanel together with its main group.
		LogicalPanel.getInstance().addNode(group, this);
		refreshKeys();
	}

	@Override
	protected void removeNotify() {
		// Clearing the keys when the node collapses drops the child nodes; addNotify rebuilds them
		// from the model.
		setKeys(Collections.EMPTY_SET);
	}

	@Override
	protected void addNotify() {
		refreshKeys();
	}

	public void refreshKeys() {
		// The keys are the MidGroup objects themselves, so createNodes receives a MidGroup.
		setKeys(NetbeansUtil.array(group.groups()));
	}

	protected Node[] createNodes(Object object) {
    	MidGroup group = (MidGroup)object;
    	// This object is passed as the parent, so the node's remove action refreshes this list.
    	return new Node[] {new MidGroupNode(new SubGroupChildren(group, project), image, group, this)};
    }

	private static class MidGroupNode extends BasicNode {
		public MidGroupNode(Children child, Image icon, Object eib, NodeUpdater parent) {
			super(child, icon, eib, parent);
		}

		@Override
		public String getDisplayName() {
			MidGroup group = (MidGroup)eibReference;
			return group.getDisplayName();
		}

		public Action[] getActions(boolean b){
			Action remove = new AbstractAction("Remove Mid Group") {
				public void actionPerformed(final ActionEvent e) {
					MidGroup group = (MidGroup)eibReference;
					ProjectGroupNode.deleteMidGroup(group);
					// parent is the MiddleGroupChildren that created the node, so the removed mid
					// group disappears from the tree.
					parent.refreshKeys();
				}
			};
			Action add = new AbstractAction("Add New Sub Group") {
				public void actionPerformed(final ActionEvent e) {
					addSubgroup(eibReference, MidGroupNode.this);
					// The new sub group shows up only if this node's children can refresh their
					// keys.
					if (getChildren() instanceof NodeUpdater) {
						((NodeUpdater)getChildren()).refreshKeys();
					}
				}
			};
			return new Action[] {remove, add};
		}
	}

	/**
	 * Reopens the dialog until the user cancels, or until an entry succeeds without Next. A null
	 * results array (cancel) returns at once. An input error or a duplicate address sets
	 * errorOccured, which keeps the loop going with the entered values still filled in.
	 */
	public static void addSubgroup(Object eibReference, BasicNode callingParentNode){
		// The type editor starts on the first root type.
		EibTypeDef def = EibTypeDef.Helper.getRootTypes().get(0);
		EibTypeEditor editor = new EibTypeEditor(def);
		
		// results is fed back into the dialog, so the fields keep their values after an error or a
		// Next.
		String[] results = {"", "", ""};

		boolean errorOccured = false;
		boolean nextPressed;
		do {
			errorOccured = false;
			results = MultiInputPane.showMultiInputDialog(WindowManager.getDefault().getMainWindow(),
					new String[]{"Sub Group Name", "Sub Group Description", "Sub Group Address",}, results, "Add New Sub Group", editor, true);
			nextPressed = MultiInputPane.NEXT_PRESSED;
			// The chosen type is read back from the editor after each dialog.
			def = ((EibTypeDef)editor.getPropertyValue());

			if (results == null) {
				return;
			} else if (def == null
					|| results[2] == null
					|| results[2].length() == 0) {
				NetbeansUtil.showInformationDialog("Fields may not be Empty !\nEntry Ignored !");
				// The editor is rebuilt with the chosen type, so the selection survives the retry.
				editor = new EibTypeEditor(def);
				errorOccured = true;
			} else {
				int addr = -1;
				// In GA2 mode addresses run 0–2047, otherwise 0–255. For example, "300" is
				// rejected in normal mode but accepted in GA2 mode.
				int maxRange = EibAddr.getGA2Mode() ? 2047 : 255;
				try {
					addr = Integer.parseInt(results[2]);
					if (addr > maxRange || addr < 0) {
						NetbeansUtil.showInformationDialog("Invalid Address Range must be between [0-" + maxRange + "] !\nEntry Ignored !");
						editor = new EibTypeEditor(def);
						errorOccured = true;
						// In a do-while, continue jumps to the condition, and errorOccured is
						// true, so the dialog reopens.
						continue;
					}
				} catch (NumberFormatException nfe) {
					NetbeansUtil.showInformationDialog("Invalid Address !\nEntry Ignored !");
					editor = new EibTypeEditor(def);
					errorOccured = true;
					continue;
				}
				// A missing name or description becomes an empty string before the SubGroup is
				// built.
				if (results[0] == null || results[0].length() == 0) {
					results[0] = "";
				}
				if (results[1] == null || results[1].length() == 0) {
					results[1] = "";
				}

				// The address is parsed again here, but it has already passed the range check
				// above.
				SubGroup subGroup = new SubGroup(results[0], results[1], Integer.parseInt(results[2]), def);
				try {
					if (eibReference instanceof MidGroup){
						((MidGroup)eibReference).addSubGroup(subGroup);
					} else if (eibReference instanceof MainGroup){
						((MainGroup)eibReference).addSubGroup(subGroup);
					}
					((TPProject)OpenProjects.getDefault().getMainProject()).setEibProjectChanged(true);
				} catch (EibDuplicateAddressException e1) {
					// Nothing was added; the dialog reopens with the same values.
					NetbeansUtil.showInformationDialog("Subgroup Address Already Exists !\nEntry Ignored !");
					editor = new EibTypeEditor(def);
					errorOccured = true;
				}
				// The tree is refreshed even after a duplicate error.
				if (callingParentNode.getChildren() instanceof NodeUpdater) {
					((NodeUpdater)callingParentNode.getChildren()).refreshKeys();
				}
				// suggest the next address
				if (nextPressed && !errorOccured) {
					// For example, after address 5 is added with Next, the dialog reopens
					// proposing 6. The range is only checked again on the next submit.
					addr++;
					results[2] = Integer.toString(addr);
				}
			}
			// as long as next is pressed persist the dialog
		} while (nextPressed || errorOccured);
	}

}
