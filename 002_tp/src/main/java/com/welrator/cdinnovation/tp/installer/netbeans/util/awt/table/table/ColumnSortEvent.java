package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table;

import java.util.EventObject;

/**
 * A request, from a click on a column title, to sort the rows by that column.
 */
public class ColumnSortEvent extends EventObject
{
    private final int column;
    private final boolean ascending;

    /**
     * Column is an index into the table's column definitions; repeated clicks on the same column
     * flip ascending.
     */
    public ColumnSortEvent(Object source, int column, boolean ascending)
    {
        super(source);
        this.column = column;
        this.ascending = ascending;
    }

    public int getColumn() { return column; }
    public boolean isAscending() { return ascending; }
}
