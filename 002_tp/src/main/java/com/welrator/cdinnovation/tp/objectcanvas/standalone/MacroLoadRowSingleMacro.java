/*
 * Table row for one load entry while a single macro is being edited, showing the load definition's
 * name, the value formatted for its type, and the delay. The row keeps its own copies of value and
 * delay, which setValue and setDelay change and getStrings displays. Any underlying Load is left
 * untouched.
 */
package com.welrator.cdinnovation.tp.objectcanvas.standalone;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table.SimpleSortableTableRow;
import com.welrator.eib.Load;
import com.welrator.eib.LoadDefIface;

import java.awt.Color;
import java.awt.Image;

public class MacroLoadRowSingleMacro extends SimpleSortableTableRow {
    
    /** Default icon for loads. */
    public static Image VALUES_ICON
        = com.welrator.cdinnovation.tp.objectcanvas.standalone
                 .Utils.loadImage("com/welrator/cdinnovation/tp/installer/netbeans/icons/macroLoadRow.gif",MacroLoadRowSingleMacro.class);
    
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
    protected Load load=null;
    /**
     * Set by both constructors; load stays null when the row is built from a definition alone.
     */
    protected LoadDefIface loadDef=null;
    protected Number numberValue;
    protected double doubleDelay;

    /**
     * Value and delay are copied from the load once; later edits go only to numberValue and
     * doubleDelay.
     */
    public MacroLoadRowSingleMacro(Load load,LoadDefIface loadDef) {
        super(new String[] {
            loadDef.getName(),
            getDisplayValue(loadDef.getType(),load.getValue()),
            (new Double(load.getDelay())).toString()
        });
        this.load=load;
        this.loadDef=loadDef;
        numberValue = load.getValue();
        doubleDelay = load.getDelay();
    }
    
    /**
     * Builds a row for a load not yet taken from a Load object: the value starts at the
     * definition's minimum and the delay at 0, shown as "0.0".
     */
    public MacroLoadRowSingleMacro(LoadDefIface loadDef) {
        super(new String[] {
            loadDef.getName(),
            getDisplayValue(loadDef.getType(),loadDef.getMin()),
            (new Double(0)).toString()
        });
        this.loadDef=loadDef;
        numberValue = loadDef.getMin();
        doubleDelay = 0;
    }
    
    /** get representing object */
    public LoadDefIface getLoadDef() {
        return loadDef;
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
        // Reads the edited copies rather than the load, so after setDelay(1.5) the next call shows
        // "1.5".
        return new String[] {
            loadDef.getName(),
            getDisplayValue(loadDef.getType(),numberValue),
            (new Double(doubleDelay)).toString()
        };
    }

    public void setDelay(double value){
        doubleDelay = value;
    }
    public void setValue(Number value){
        numberValue = value;
    }
    public Number getValue(){
        return numberValue;
    }
    public double getDelay(){
        return doubleDelay;
    }
    /** get value for display */
    private static String getDisplayValue(int loadDefType, Number numberValue) {
        return LoadDefIface.Helper.toString(numberValue, loadDefType);
    }
}
