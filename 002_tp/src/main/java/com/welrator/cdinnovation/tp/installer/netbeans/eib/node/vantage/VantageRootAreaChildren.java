/*
 * Builds the children of one vantage node: all its areas, then all its categories. Each area or
 * category becomes a node with its own children list, VantageAreaChildren or VantageCatChildren.
 * The keys are rebuilt on construction, on addNotify and through refreshKeys, which child nodes
 * reach via their NodeUpdater parent. removeNotify clears the keys. The list registers itself with
 * the shared VantagePanel under the VanDef.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.vantage;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.VantagePanel;
import com.welrator.eib.Project;
import com.welrator.vantage.VanArea;
import com.welrator.vantage.VanCat;
import com.welrator.vantage.VanDef;

import java.awt.Image;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

public class VantageRootAreaChildren extends Children.Keys implements NodeUpdater{
	/**
	 * Area and category icons shared by all instances.
	 */
	private static Image imageArea = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/van_floor.png");
	private static Image imageCat = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/van_cat.png");
	private Project project;
	private VanDef vantage;

	public VantageRootAreaChildren(VanDef vantage, Project project) {
		this.project = project;
		this.vantage = vantage;

		VantagePanel.getInstance().addNode(vantage, this);
		refreshKeys();
	}

	protected void removeNotify() {
		setKeys(Collections.EMPTY_SET);
	}

	protected void addNotify() {
		refreshKeys();
	}

	/**
	 * Areas are added before categories, so in the tree every area appears above every category.
	 * Within each group the keys keep the iterator order.
	 */
	public void refreshKeys() {
		Vector<Object> objects = new Vector<Object>();
		Iterator<VanArea> iter = vantage.getAreas(null);
		while(iter.hasNext()){
			objects.add(iter.next());
		}
		Iterator<VanCat> iter2 = vantage.getCategories(null);
		while(iter2.hasNext()){
			objects.add(iter2.next());
		}
		setKeys(objects.toArray());
	}

	/**
	 * refreshKeys adds only VanArea and VanCat keys, so one of the first two branches applies.
	 * Each gets a fresh children list bound to this vantage, with this list as its NodeUpdater.
	 */
	protected Node[] createNodes(Object object) {
		if(object instanceof VanArea){
			VanArea area = (VanArea)object;
			return new Node[] { new VanAreaNode(new VantageAreaChildren(vantage, area, project), imageArea, area, this) };
		}else if(object instanceof VanCat){
			VanCat cat = (VanCat)object;
			return new Node[] { new VanCatNode(new VantageCatChildren(vantage, cat, project), imageCat, cat, this) };
		}
		return null;
	}


	/**
	 * Node for one area, labelled with the area's name; it offers no context actions.
	 */
	public static class VanAreaNode extends BasicNode {

		public VanAreaNode(Children child, Image icon, Object eib,
				NodeUpdater parent) {
			super(child, icon, eib, parent);
		}
		
		public String getDisplayName(){
			VanArea area = (VanArea)eibReference;
			return area.getName();
		}
		
		public void update(){
			super.update();
		}

		public Action[] getActions(boolean b) {
			return new Action[] { };
	    }
		
	}

	/**
	 * Node for one category, labelled with the category's name; it offers no context actions.
	 */
	public static class VanCatNode extends BasicNode {

		public VanCatNode(Children child, Image icon, Object eib,
				NodeUpdater parent) {
			super(child, icon, eib, parent);
		}
		
		public String getDisplayName(){
			VanCat cat = (VanCat)eibReference;
			return cat.getName();
		}
		
		public void update(){
			super.update();
		}

		public Action[] getActions(boolean b) {
			return new Action[] { };
	    }
		
	}

}
