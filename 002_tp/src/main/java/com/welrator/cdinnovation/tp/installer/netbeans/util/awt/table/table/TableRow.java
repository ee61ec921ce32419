/*
 * Gives a table row as arrays of cell strings, background colours and foreground colours.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table;

import java.awt.Color;

public interface TableRow
{
    public String[] getStrings();
    public Color[] getBackgrounds();
    public Color[] getForegrounds();
}
