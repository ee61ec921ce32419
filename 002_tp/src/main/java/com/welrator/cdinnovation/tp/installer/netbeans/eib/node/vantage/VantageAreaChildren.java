/*
 * Supplies the children of a Vantage area in the explorer tree: first its sub-areas, then its
 * loads, as the VanDef reports them for that area. Every sub-area becomes a VanAreaNode backed by
 * a fresh instance of this class, so the tree nests to any depth. Every load becomes a VanLoadNode
 * with VantageLoadChildren beneath it. Each instance registers itself with the VantagePanel
 * singleton under its area, and it refills its keys on construction, on addNotify and whenever
 * refreshKeys is called through NodeUpdater.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.vantage;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.view.VantagePanel;
import com.welrator.eib.Project;
import com.welrator.vantage.VanArea;
import com.welrator.vantage.VanButton;
import com.welrator.vantage.VanDef;
import com.welrator.vantage.VanKeypad;
import com.welrator.vantage.VanLoadBase;
import com.welrator.vantage.VanRelayBlind;

import java.awt.Image;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;

import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Utilities;

public class VantageAreaChildren extends Children.Keys implements NodeUpdater {

    /**
     * The icons are static, so they are loaded once and shared by every instance.
     */
    private static Image imageArea = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/van_area.png");
    private static Image imageKeypad = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/van_keypad.png");
    private static Image imageLoad = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/van_light.png");
    private static Image imageButton = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/van_key.png");
    private static Image imageBlind = Utilities.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/van_relay.png");

    private Project project;
    private VanDef vantage;
    private VanArea area;

    public VantageAreaChildren(VanDef vantage, VanArea area, Project project) {
        this.project = project;
        this.vantage = vantage;
        this.area = area;
        VantagePanel.getInstance().addNode(area, this);
        refreshKeys();
    }

    protected void removeNotify() {
        // Clearing the keys when the platform no longer needs these children releases the child
        // nodes; addNotify rebuilds them from the definition.
        setKeys(Collections.EMPTY_SET);
    }

    protected void addNotify() {
        refreshKeys();
    }

    public void refreshKeys() {
        // The key list is rebuilt whole on each call, so both additions and removals in the
        // definition show up; areas always come before loads.
        Vector objects = new Vector();
        Iterator<VanArea> iter = vantage.getAreas(area);
        while (iter.hasNext()) {
            objects.add(iter.next());
        }
        Iterator<VanLoadBase> iter2 = vantage.getLoads(area);
        while (iter2.hasNext()) {
            objects.add(iter2.next());
        }
        setKeys(objects.toArray());
    }

    protected Node[] createNodes(Object object) {
        if (object instanceof VanArea) {
            // This local area shadows the field, so the new child set is built for the key's area,
            // one level down.
            VanArea area = (VanArea) object;
            Image img = imageArea;
            if (area instanceof VanKeypad) {
                img = imageKeypad;
            }
            return new Node[]{new VanAreaNode(
                        new VantageAreaChildren(vantage, area, project),
                        img, area, this)};
        } else if (object instanceof VanLoadBase) {
            VanLoadBase load = (VanLoadBase) object;
            Image img = imageLoad;
            if (load instanceof VanButton) {
                img = imageButton;
            }
            // The relay blind check runs after the button check, so a load that matches both gets
            // the blind icon.
            if (load instanceof VanRelayBlind) {
                img = imageBlind;
            }
            return new Node[]{new VanLoadNode(
                        new VantageLoadChildren(vantage, load, project),
                        img, load, this)};
        }
        // A key of any other type yields no node.
        return null;
    }

    public static class VanAreaNode extends BasicNode {

        public VanAreaNode(Children child, Image icon, Object eib, NodeUpdater parent) {
            super(child, icon, eib, parent);
        }

        public String getDisplayName() {
            VanArea area = (VanArea) eibReference;
            return area.getName();
        }

        public void update() {
            super.update();
        }

        /**
         * Both node types return an empty action array, so their context menus offer nothing.
         */
        public Action[] getActions(boolean b) {
            return new Action[0];
        }
    }

    public static class VanLoadNode extends BasicNode {

        public VanLoadNode(Children child, Image icon, Object eib, NodeUpdater parent) {
            super(child, icon, eib, parent);
        }

        public String getDisplayName() {
            VanLoadBase load = (VanLoadBase) eibReference;
            return load.getName();
        }

        public void update() {
            super.update();
        }

        public Action[] getActions(boolean b) {
            return new Action[0];
        }
    }
}
