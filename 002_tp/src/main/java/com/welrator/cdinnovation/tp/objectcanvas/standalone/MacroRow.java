package com.welrator.cdinnovation.tp.objectcanvas.standalone;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table.SimpleSortableTableRow;
import com.welrator.eib.EibVirtualDevice;
import com.welrator.eib.ctrl.MacroCommand;

import java.awt.Color;
import java.awt.Image;

/**
 * A basic row for macro objects, displayed by their {@link EibVirtualDevice} name
 */
public class MacroRow extends SimpleSortableTableRow {

    /** Default icon for macro objects. */
    public static Image MACRO_ICON
        = Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/macroRow.gif", MacroRow.class);
    
    /** object to represent */
    protected MacroCommand macroBut;

    /** Constructor from Macro object */
    public MacroRow(MacroCommand macro) {
        // The macro must also be an EibVirtualDevice, or this cast throws ClassCastException.
        super(new String[]{((EibVirtualDevice)macro).getDevName()});
        this.macroBut=macro;
    }
    
    /** get representing object */
    public MacroCommand getMacro() {
        return macroBut;
    }
    /** use default background */
    public Color[] getBackgrounds() {return null;}

    /** color for rows */
    public Color[] getForegrounds() {return new Color[] {Color.black};}
}
