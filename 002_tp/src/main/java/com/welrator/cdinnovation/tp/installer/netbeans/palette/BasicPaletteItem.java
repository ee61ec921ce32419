package com.welrator.cdinnovation.tp.installer.netbeans.palette;

import javax.swing.ImageIcon;

import org.openide.util.NbBundle;

/**
 * Paletes elementas, kurio tekstai ir ikona imami is resursu pagal getID()
 * @see PaletteItem
 */
public abstract class BasicPaletteItem extends PaletteItem {

    @Override
    public String getDescription() {
        // Every bundle key is getID() plus a suffix. For example, "BarButtonPalette" gives
        // "BarButtonPaletteDescription".
        return NbBundle.getMessage(BasicPaletteItem.class, getID() + "Description");
    }

    @Override
    public ImageIcon getIconBig() {
        // The bundle value is used as the icon location. The big and small icons share the same
        // key, so both show the same image.
        return new ImageIcon(NbBundle.getMessage(BasicPaletteItem.class, getID() + "Icon"));
    }

    @Override
    public ImageIcon getIconSmall() {
        return new ImageIcon(NbBundle.getMessage(BasicPaletteItem.class, getID() + "Icon"));
    }

    /**
     * Grazina elemento pavadinima is resursu
     * @return pavadinimas
     */
    @Override
    public String getName() {
        // The actions also show this name in the status bar when the item is used.
        return NbBundle.getMessage(BasicPaletteItem.class, getID() + "Name");
    }

    @Override
    public String getToolTipText() {
        return NbBundle.getMessage(BasicPaletteItem.class, getID() + "ToolTip");
    }
}
