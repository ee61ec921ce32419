package com.welrator.cdinnovation.tp.objectcanvas.standalone;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table.SimpleSortableTableRow;
import com.welrator.eib.LoadDefIface;

import java.awt.Color;
import java.awt.Image;

/**
 * A basic row for objects wrapping a generic {@link LoadDefIface}
 */
public class LoadDefRow extends SimpleSortableTableRow {

    /** Default icon for LoadDef objects. */
    public static Image LOAD_ICON
        = Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/loadsList.gif", LoadDefRow.class);
    /** Foreground colors of the row */
    protected static Color foregrounds[] = {Color.black};

    /** object to represent */
    protected LoadDefIface loadDef;
    /** values to display */
    protected String strings[];

    /** Constructor from LoadDef */
    public LoadDefRow(LoadDefIface loadDef) {
        // The superclass is given no strings; this row supplies its values through getStrings
        // instead.
        super(null);
        strings = new String[1];
        this.loadDef=loadDef;
        // Fills strings from the wrapped object, so loadDef must be non-null here or the
        // constructor throws.
        update();
    }

    /** fetch contents from loadDef to be displayed */
    public void update() {
        // Call again after the name of the wrapped object changes; the same array is reused, so
        // callers holding it see the new name.
        strings[0]=loadDef.getName();
    }

    /** get values for displaying */
    public String[] getStrings() {
        return strings;
    }

    public LoadDefIface getLoadDef() {
        return loadDef;
    }

    /** use default background */
    public Color[] getBackgrounds() {return null;}

    /** foreground colors of the row */
    public Color[] getForegrounds() {return foregrounds;}
}
