/*
 * Callback interface whose one method receives a ColumnSortEvent for a column sort.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table;

public interface ColumnSortListener
{
    public void sortColumn(ColumnSortEvent sortEvent);
}
