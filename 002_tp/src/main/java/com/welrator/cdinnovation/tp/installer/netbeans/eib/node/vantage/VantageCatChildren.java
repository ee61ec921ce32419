/*
 * Supplies the children of a Vantage category: its sub-categories followed by its tasks, both read
 * from the VanDef. Sub-categories become VanCatNode entries backed by another instance of this
 * class, giving a tree of any depth. Tasks become VanTaskNode entries with VantageTaskChildren
 * under them. Each instance registers with the VantagePanel singleton under its category, and it
 * rebuilds its keys on construction, on addNotify and when refreshKeys is called through
 * NodeUpdater.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.vantage;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.VantagePanel;
import com.welrator.eib.Project;
import com.welrator.vantage.VanCat;
import com.welrator.vantage.VanDef;
import com.welrator.vantage.VanTask;

import java.awt.Image;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

public class VantageCatChildren  extends Children.Keys implements NodeUpdater {

    /**
     * Both icons are static, so they are loaded once and shared by every instance.
     */
    private static Image imageCat = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/van_cat.png");
    private static Image imageTask = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/van_task.png");

    private Project project;
    private VanDef vantage;
    private VanCat cat;

    public VantageCatChildren(VanDef vantage, VanCat cat, Project project) {
        this.project = project;
        this.vantage = vantage;
        this.cat = cat;
        VantagePanel.getInstance().addNode(cat, this);
        refreshKeys();
    }

    protected void removeNotify() {
        // Dropping the keys when the children are no longer needed releases the nodes; addNotify
        // fills them again.
        setKeys(Collections.EMPTY_SET);
    }

    protected void addNotify() {
        refreshKeys();
    }

    public void refreshKeys() {
        // The key list is rebuilt whole on each call: categories first, then tasks, each in the
        // order the definition's iterators give them.
        Vector objects = new Vector();
        Iterator<VanCat> iter = vantage.getCategories(cat);
        while (iter.hasNext()) {
            objects.add(iter.next()) ;
        }
        Iterator<VanTask> iter2 = vantage.getTasks(cat);
        while (iter2.hasNext()) {
            objects.add(iter2.next());
        }
        setKeys(objects.toArray());
    }

    protected Node[] createNodes(Object object) {
        if (object instanceof VanCat) {
            // The local cat shadows the field, so the nested children describe the key's category
            // rather than this one.
            VanCat cat = (VanCat)object;
            return new Node[] { new VanCatNode(
                new VantageCatChildren(vantage, cat, project),
                imageCat, cat, this) };
        } else if (object instanceof VanTask) {
            VanTask task = (VanTask)object;
            return new Node[] {new VanTaskNode(
                new VantageTaskChildren(vantage, task, project),
            imageTask, task, this)};
        }
        // A key of any other type produces no node.
        return null;
    }

    public static class VanCatNode extends BasicNode {

        public VanCatNode(Children child, Image icon, Object eib, NodeUpdater parent) {
            super(child, icon, eib, parent);
        }

        /**
         * The display name is the wrapped category's own name, and eibReference must be a VanCat
         * for the cast to succeed.
         */
        public String getDisplayName() {
            VanCat cat = (VanCat )eibReference;
            return cat.getName();
        }

        public void update() {
            super.update();
        }

        public Action[] getActions(boolean b) {
            return new Action[0];
        }
    }

    public static class VanTaskNode extends BasicNode {

        public VanTaskNode(Children child, Image icon, Object eib, NodeUpdater parent) {
            super(child, icon, eib, parent);
        }

        public String getDisplayName() {
            VanTask task = (VanTask )eibReference;
            return task.getName();
        }

        public void update() {
            super.update();
        }

        public Action[] getActions(boolean b) {
            return new Action[0];
        }
    }
}
