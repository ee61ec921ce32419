package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.util;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table.ColumnSortEvent;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table.ColumnSortListener;

import java.util.Vector;

/**
 * Row list of a table that sorts itself in place when a column title is clicked. Elements order
 * themselves: a ColumnSortable element by column, a Sortable one as a whole, anything else by its
 * text. Every exchange of two elements is reported to the swap listeners, so that a table can keep
 * its selection on the same rows.
 */
public class ColumnSortableVector extends Vector implements ColumnSortListener
{
    private static final long serialVersionUID = 1L;

    /**
     * Remembered on every sort, so that sortFullOnLastIndex repeats it; the first column,
     * ascending, until the first sort.
     */
    private int lastColumn = 0;
    private boolean lastAscending = true;
    private transient Vector<SwapListener> swapListeners = new Vector<SwapListener>();

    public void addSwapListener(SwapListener listener)
    {
        swapListeners.add(listener);
    }

    public void sortColumn(ColumnSortEvent sortEvent)
    {
        sort(sortEvent.getColumn(), sortEvent.isAscending());
    }

    /**
     * Sorts the whole list again by the column and direction of the last sort (first column,
     * ascending, before any), e.g. after rows were appended.
     */
    public void sortFullOnLastIndex()
    {
        sort(lastColumn, lastAscending);
    }

    /**
     * A stable insertion sort by swaps: rows that compare equal keep their order, and an almost
     * sorted list (rows appended to a sorted one) costs little.
     */
    private synchronized void sort(int column, boolean ascending)
    {
        // Stored before sorting, so that a later sortFullOnLastIndex uses this column and
        // direction.
        lastColumn = column;
        lastAscending = ascending;
        for(int i = 1; i < elementCount; i++)
        {
            for(int j = i; j > 0; j--)
            {
                int order = compare(elementData[j - 1], elementData[j], column);
                // Negating the result reverses the direction. Stopping at 0 as well as below it
                // leaves equal rows in their order, which keeps the sort stable.
                if((ascending ? order : -order) <= 0)
                {
                    break;
                }
                Object t = elementData[j - 1];
                elementData[j - 1] = elementData[j];
                elementData[j] = t;
                // Listeners are told after the exchange, with the two neighbouring positions, so a
                // table can move its selection with the rows.
                for(SwapListener l : swapListeners)
                {
                    l.swapped(j - 1, j);
                }
            }
        }
    }

    private static int compare(Object a, Object b, int column)
    {
        // The kind of the first element decides how the pair is compared; b is handed over as it
        // is.
        if(a instanceof ColumnSortable)
        {
            return ((ColumnSortable)a).compare(a, b, column);
        }
        if(a instanceof Sortable)
        {
            return ((Sortable)a).compare(a, b);
        }
        // String.valueOf turns a null row into the text "null", which then sorts as those letters.
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
