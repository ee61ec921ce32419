package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table;

import java.awt.Color;

/**
 * A row showing fixed strings in the column colours.
 */
public class SimpleTableRow implements TableRow
{
    protected String[] strings;

    public SimpleTableRow(String[] strings)
    {
        // The array is kept as given, so later changes to it show at the next paint.
        this.strings = strings;
    }

    public String[] getStrings() { return strings; }

    /** null: the column colours are used */
    public Color[] getBackgrounds() { return null; }

    /** null: the column colours are used */
    public Color[] getForegrounds() { return null; }
}
