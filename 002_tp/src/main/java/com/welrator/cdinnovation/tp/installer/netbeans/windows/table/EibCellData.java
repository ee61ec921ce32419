/*
 * Holds what one table row carries: an IO definition, its VLink, an icon and a type code. The code
 * 1 marks a producer, 2 a consumer, and any other code is neither.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.windows.table;

import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.VLink;

import javax.swing.ImageIcon;

public class EibCellData {

    int type;
    EibVirtualDevice.IODef iodef;
    VLink link;
    ImageIcon icon;

    public EibCellData(int type, EibVirtualDevice.IODef iodef, VLink link, ImageIcon icon) {
        this.type = type;
        this.iodef = iodef;
        this.link = link;
        this.icon = icon;
    }

    public EibVirtualDevice.IODef getIodef() {
        return iodef;
    }

    public VLink getLink() {
        return link;
    }

    public boolean isProducer() {
        return type == 1;
    }

    public boolean isConsumer() {
        return type == 2;
    }

    public ImageIcon getIcon() {
        return icon;
    }
}
