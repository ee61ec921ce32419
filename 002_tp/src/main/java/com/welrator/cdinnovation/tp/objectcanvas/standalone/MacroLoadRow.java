/*
 * Table row for one load in a macro, with three columns: the load definition's name, the load
 * value formatted for the definition's type by LoadDefIface.Helper, and the delay. getStrings
 * rebuilds these from the Load on every call, so the row follows later changes to the load. The
 * array passed to the superclass is computed only once, at construction.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table.SimpleSortableTableRow;
import com.welrator.eib.Load;
import com.welrator.eib.LoadDefIface;

import java.awt.Color;
import java.awt.Image;

/**
 * A row for loads
 */

public class MacroLoadRow extends SimpleSortableTableRow {
    
    /** Default icon for loads. */
    public static Image VALUES_ICON
        = com.welrator.cdinnovation.tp.objectcanvas.standalone
                 .Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/macroLoadRow.gif", MacroLoadRow.class);
    
    public static final String DISPLAY_CHOICE_OPEN="Open";
    public static final String DISPLAY_CHOICE_CLOSE="Close";
    public static final String DISPLAY_CHOICE_ON="ON";
    public static final String DISPLAY_CHOICE_OFF="OFF";
    public static final String DISPLAY_CHOICE_UP="Up";
    public static final String DISPLAY_CHOICE_DOWN="Down";
    public static final String DISPLAY_CHOICE_ENABLE="Enable";
    public static final String DISPLAY_CHOICE_DISABLE="Disable";
    public static final String DISPLAY_CHOICE_STOP="Stop";
    public static final String DISPLAY_CHOICE_START="Start";
    
    /** representing object */
    protected Load load;

    /**
     * Requires a load whose getLoadDef is non-null, since both are read before any field is set.
     */
    public MacroLoadRow(Load load) {
        super(new String[] {
            load.getLoadDef().getName(),
            getDisplayValue(load),
            (new Double(load.getDelay())).toString()
        });
        this.load=load;
    }
    
    /** get representing object */
    public Load getLoad() {
        return load;
    }
    
    /** initialize colors once */
    private static Color foregrounds[] = {
        Color.black,
        Color.blue,
        new Color(0,100,0),
    };
    /** get the color for foreground */
    public Color[] getForegrounds() {return foregrounds;}
    
    /** read properties */
    public String[] getStrings() {
        // The delay is printed through Double.toString, so a delay of 2.5 shows as "2.5" and 0
        // shows as "0.0".
        return new String[] {
            load.getLoadDef().getName(),
            getDisplayValue(load),
            (new Double(load.getDelay())).toString()
        };
    }

    /** get value for display */
    private static String getDisplayValue(Load load) {
    	LoadDefIface ld = load.getLoadDef();
        return LoadDefIface.Helper.toString(load.getValue(), ld.getType());
    }
}
