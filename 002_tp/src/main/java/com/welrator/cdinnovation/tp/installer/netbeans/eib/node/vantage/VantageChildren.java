/*
 * Builds the explorer children for a project's vantage definitions, one node per VanDef returned
 * by project.getVantages(), each with a VantageRootAreaChildren list for its areas and categories.
 * The key list is rebuilt on construction, on addNotify and whenever a node action calls
 * refreshKeys through its NodeUpdater parent, and removeNotify empties it. Each vantage node
 * offers two actions. One removes the definition after a confirmation dialog. The other re-imports
 * it from a chosen ".dc" file parsed by VanXmlParser, then refreshes the node, its subtree, the
 * property sheet and the open canvases for that vantage.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.vantage;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.VantagePanel;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.cdinnovation.tp.installer.netbeans.util.swing.ExampleFileFilter;
import com.welrator.eib.Project;
import com.welrator.vantage.VanDef;
import com.welrator.vantage.VanXmlParser;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;
import org.openide.windows.WindowManager;
import org.xmlpull.v1.XmlPullParserException;

public class VantageChildren extends Children.Keys implements NodeUpdater {
	/**
	 * One icon shared by every vantage node, loaded once when the class is initialised.
	 */
	private static Image image = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/van_app.png");
	private Project project;

	public VantageChildren(Project project) {
		this.project = project;

		// Registers this list with the shared VantagePanel under the project before the first key
		// load.
		VantagePanel.getInstance().addNode(project, this);
		refreshKeys();
	}

	/**
	 * Emptying the keys lets the created nodes go while the list is not shown; addNotify loads
	 * them again.
	 */
	protected void removeNotify() {
		setKeys(Collections.EMPTY_SET);
	}

	protected void addNotify() {
		refreshKeys();
	}

	/**
	 * Copies the VanDefs in the project's iteration order. Children.Keys keeps the existing nodes
	 * for keys equal to earlier ones and creates nodes only for new keys.
	 */
	public void refreshKeys() {
		Iterator<VanDef> iter = project.getVantages();
		ArrayList result = new ArrayList();
		while (iter.hasNext()) {
			VanDef n = iter.next();
			result.add(n);
		}
		setKeys(result.toArray(new Object[result.size()]));
	}

	/**
	 * Each key gives exactly one node. Passing this list as the NodeUpdater lets the node's
	 * actions rebuild the sibling list after a remove or re-import.
	 */
	protected Node[] createNodes(Object object) {
		VanDef vd = (VanDef) object;
		return new Node[] {
				new VantageNode(new VantageRootAreaChildren(vd, project), image, vd, this) };
	}

	private static class VantageNode extends BasicNode {

		public VantageNode(Children child, Image icon, Object eib,
				NodeUpdater parent) {
			super(child, icon, eib, parent);
		}

		/**
		 * The label is taken from the VanDef at each call, so a renamed definition shows its new
		 * name after a refresh.
		 */
		public String getDisplayName(){
			VanDef vd = (VanDef)eibReference;
			return vd.getDisplayName();
		}

		public void update(){
			super.update();
			VanDef vd = (VanDef)eibReference;
		}

		/**
		 * Both actions are built anew on every call and act on the VanDef held in eibReference.
		 */
		public Action[] getActions(boolean b) {
			Action remove = new AbstractAction("Remove Vantage Project") {
				public void actionPerformed(ActionEvent e) {
					// Declining the dialog leaves the project and the tree unchanged.
					if (!NetbeansUtil.showConfirmationDialog(
							"You are shure?", "Remove Vantage Project")) {
						return;
					}

					VanDef vd = (VanDef) eibReference;
					ProjectVantageNode.deleteVantage(vd);
					// Rebuilding the parent's keys drops the node of the deleted VanDef from the
					// list.
					parent.refreshKeys();
				}
			};

			Action importa = new AbstractAction("Re-Import Vantage Project") {
				public void actionPerformed(ActionEvent e) {
					String[] results = { "", "" };
					JFileChooser jfc = new JFileChooser();

					jfc.setDialogTitle("Re-Import Vantage from file");
					ExampleFileFilter filter = new ExampleFileFilter();
					filter.addExtension("dc");
					filter.setDescription("Vantage Project.");
					jfc.setFileFilter(filter);

					// Cancel or a dialog error skips everything below; only an approved choice
					// goes on.
					int result = jfc.showOpenDialog(WindowManager.getDefault()
							.getMainWindow());
					if (result == JFileChooser.APPROVE_OPTION) {
						// A missing selection or a directory is ignored with no message.
						if (jfc.getSelectedFile() != null && jfc.getSelectedFile().isFile()) {
							String fileName = jfc.getSelectedFile().getPath();
							try {
								VanDef def = VanXmlParser.parseVantageDef(new File(fileName));
								if (def != null) {
									// Passes the current definition and the freshly parsed one;
									// the parent refresh then rebuilds the vantage list.
									ProjectVantageNode.reimportVantage((VanDef)eibReference, def);
									parent.refreshKeys();
								} else {
									NetbeansUtil
											.showInformationDialog("Error importing protocol!");
								}
							} catch (FileNotFoundException fnfe) {
								NetbeansUtil
										.showInformationDialog("Error importing protocol! "
												+ fnfe.getMessage());
							} catch (IOException ioe) {
								NetbeansUtil
										.showInformationDialog("Error importing protocol! "
												+ ioe.getMessage());
							} catch (XmlPullParserException xmle) {
								NetbeansUtil
										.showInformationDialog("Error importing protocol! "
												+ xmle.getMessage());
							}
							
							// These refreshes sit after the try/catch, so they run after a
							// successful import and also after a failed one, once the error dialog
							// has closed.
							update();
							recursiveRefreshKeys();
							NetbeansUtil.updatePropertySheet(false);
							// Open canvases are refreshed by the id of the VanDef still held by
							// this node.
							NetbeansUtil.refreshOpenedCanvases(((VanDef)eibReference).getId());
						}
					}

				}
			};

			return new Action[] { remove, importa };
		}

	}
}
