/*
 * Presents an EIB project data object as a leaf node with the EIB logo icon, whose preferred
 * action, such as on double click, is the standard open action.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.loader.node;

import javax.swing.Action;

import org.openide.actions.OpenAction;
import org.openide.nodes.Node;
import org.openide.util.actions.SystemAction;

public class EibProjectDataNode extends org.openide.loaders.DataNode {
    public static String ICON_URL = "com/welrator/cdinnovation/tp/installer/netbeans/icons/eib_logo.png";

    public EibProjectDataNode( org.openide.loaders.DataObject obj) {
        super(obj, org.openide.nodes.Children.LEAF);
        this.setIconBaseWithExtension(ICON_URL);
    } // constructor

    @Override
	public Node.Cookie getCookie(Class aClass) {
	    // Delegates unchanged to the DataNode lookup.
	    return super.getCookie( aClass);
    }

    @Override
	public Action getPreferredAction() {
        return SystemAction.get(OpenAction.class);
    } // getPreferredAction()
} // class EibProjectDataNode
