/*
 * Base tree node for model objects. It holds the model object, one fixed icon and the NodeUpdater
 * that lists it among its siblings. update walks down through the BasicNode children refreshing
 * display names, then refreshes the property sheet, and for an EibObj it also refreshes the open
 * canvases that show that object's id. The sheet's properties are built once by
 * EibPropertyGenerator and then cached. Subclasses supply getDisplayName from their cast
 * eibReference.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.EibPropertyGenerator;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.NodeUpdater;
import com.welrator.cdinnovation.tp.installer.netbeans.util.NetbeansUtil;
import com.welrator.eib.EibObj;

import java.awt.Image;
import java.util.Enumeration;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;

public class BasicNode extends AbstractNode {

    protected Image icon;
    /**
     * The model object; each subclass casts it to its own type.
     */
    protected Object eibReference;
    /**
     * The children collection that holds this node; delete actions call its refreshKeys so this
     * node drops out of the tree. It is null for ProjectAreaNode.
     */
    protected NodeUpdater parent;
    protected Node.Property[] properties = null;

    public BasicNode(Children child, Image icon, Object eibReference, NodeUpdater parent) {
        super(child);
        this.icon = icon;
        this.eibReference = eibReference;
        this.parent = parent;

        // Subclass overrides of getDisplayName run here during construction, so they may only rely
        // on eibReference, which is assigned just above.
        setDisplayName(getDisplayName());
    }

    public Object getEibReference() {
        return eibReference;
    }

    public void update() {
        setDisplayName(getDisplayName());
        // Recurses into every BasicNode child; children of any other node type are skipped.
        Enumeration e = getChildren().nodes();
        while (e != null && e.hasMoreElements()) {
            Object o = e.nextElement();
            if (o instanceof BasicNode) {
                ((BasicNode) o).update();
            }
        }

        // Runs once for each node visited, so updating a deep subtree refreshes the sheet many
        // times.
        NetbeansUtil.updatePropertySheet(false);

        // refresh opened canvases showing this object
        if (this.eibReference instanceof EibObj) {
            NetbeansUtil.refreshOpenedCanvases(((EibObj) this.eibReference).getId());
        }
    }

    /**
     * Rebuilds the keys of this node's children, then of every BasicNode below it.
     */
    public void recursiveRefreshKeys() {
        // The node's own keys are rebuilt first, so that getNodes below returns the new set of
        // children before descending.
        if (getChildren() instanceof NodeUpdater) {
            ((NodeUpdater) getChildren()).refreshKeys();
        }
        Node[] nodes = getChildren().getNodes();
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] instanceof BasicNode) {
                ((BasicNode) nodes[i]).recursiveRefreshKeys();
            }
        }
    }

    @Override
    public Image getIcon(int type) {
        return this.icon;
    }

    @Override
    public Image getOpenedIcon(int i) {
        // The same icon is used whether the node is expanded or collapsed.
        return getIcon(i);
    }

    /**
     * Synchronized so that concurrent first calls build the properties only once; nothing here
     * clears the cache.
     */
    public synchronized Node.Property[] getColumns() {
        if (properties == null) {
            properties = EibPropertyGenerator.getPropertyFor(eibReference, this);
        }
        return properties;
    }

    @Override
    protected Sheet createSheet() {
        Sheet s = Sheet.createDefault();
        Sheet.Set ss = s.get(Sheet.PROPERTIES);
        Node.Property[] p = getColumns();
        // When there are no properties, the default set is left empty.
        if (p != null && p.length > 0) {
            ss.put(p);
        }
        return s;
    }
}
