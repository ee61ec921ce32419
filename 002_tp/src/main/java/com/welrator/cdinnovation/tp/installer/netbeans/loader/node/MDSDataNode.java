/*
 * Leaf node for MDS pages that reuses all TPDataNode rename and delete behaviour and only replaces
 * the icon after the parent has set its own.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.loader.node;

import com.welrator.cdinnovation.tp.installer.netbeans.loader.data.TPDataObject;

public class MDSDataNode extends TPDataNode {
    public static String ICON_URL = "com/welrator/cdinnovation/tp/installer/netbeans/icons/mdsDataNode.gif";

    public MDSDataNode( TPDataObject obj) {
        super(obj);
        this.setIconBaseWithExtension(ICON_URL);
    } // constructor
} // class MDSDataNode
