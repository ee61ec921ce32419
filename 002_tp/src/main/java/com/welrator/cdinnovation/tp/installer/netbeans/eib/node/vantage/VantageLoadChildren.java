/*
 * Lists the IO definitions of one VanLoadBase as leaf nodes. The keys come from load.getIODefs()
 * and are rebuilt on construction, on addNotify and through refreshKeys. removeNotify clears them.
 * Each node's icon is picked from the definition's consumer and producer flags.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.vantage;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.VantagePanel;
import com.welrator.eib.Project;
import com.welrator.vantage.VanDef;
import com.welrator.vantage.VanIODef;
import com.welrator.vantage.VanLoadBase;

import java.awt.Image;
import java.util.Collections;
import java.util.Vector;

import javax.swing.Action;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

public class VantageLoadChildren extends Children.Keys implements NodeUpdater {
	/**
	 * Icons shared by all instances, loaded once at class initialisation.
	 */
	private static Image imageIn = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/input.gif");
	private static Image imageOut = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/output.gif");
	private static Image imageVar = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/variable.gif");
	private Project project;
	private VanDef vantage;
	private VanLoadBase load;
	
	public VantageLoadChildren(VanDef vantage, VanLoadBase load, Project project) {
		this.project = project;
		this.vantage = vantage;
		this.load = load;

		// Registers this list with the shared VantagePanel under the load object.
		VantagePanel.getInstance().addNode(load, this);
		refreshKeys();
	}

	protected void removeNotify() {
		setKeys(Collections.EMPTY_SET);
	}

	protected void addNotify() {
		refreshKeys();
	}

	public void refreshKeys() {
		Vector<Object> objects = new Vector<Object>();
		VanIODef[] defs = load.getIODefs();
		// The null check in the loop condition turns a null array from getIODefs into an empty key
		// list.
		for (int i = 0; defs != null && i < defs.length; i++) {
			objects.add(defs[i]);
		}
		setKeys(objects.toArray());
	}

	/**
	 * Consumer and producer gives the variable icon, and consumer only gives the input icon. Any
	 * non-consumer gets the output icon, whatever its producer flag; for example, isConsumer false
	 * with isProducer true gives output.
	 */
	protected Node[] createNodes(Object object) {
		VanIODef def = (VanIODef) object;
		Image img;
		if(def.isConsumer()){
			if(def.isProducer()){
				img = imageVar;
			}else{
				img = imageIn;
			}
		}else{
			img = imageOut;
		}
		// Children.LEAF makes the node non-expandable.
		return new Node[] { new VanIODefNode(Children.LEAF, img, def, this) };
	}

	/**
	 * Node for one VanIODef, labelled with its short name and offering no context actions.
	 */
	public static class VanIODefNode extends BasicNode {

		public VanIODefNode(Children child, Image icon, Object eib,
				NodeUpdater parent) {
			super(child, icon, eib, parent);
		}
		
		public String getDisplayName(){
			VanIODef def = (VanIODef)eibReference;
			return def.getShortName();
		}
		
		public void update(){
			super.update();
		}

		public Action[] getActions(boolean b) {
			return new Action[] { };
	    }
		
	}
}
