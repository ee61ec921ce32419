/*
 * Fills a ColumnSortableVector with three rows of name and delay, follows the index of lamp
 * through the swaps the vector reports, and sorts as a column title click does. After a numeric
 * ascending sort on delays and a descending sort on names, a new row is appended and
 * sortFullOnLastIndex must place it by the last sort while the followed index still finds lamp.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table;

import static org.junit.Assert.assertEquals;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table.ColumnSortEvent;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table.SimpleSortableTableRow;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.util.ColumnSortableVector;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.util.SwapListener;

import org.junit.Test;

/** The row list of the AWT macro/schedule tables, sorted as a title click and the panels do. */
public class ColumnSortTest {

    /**
     * Joins the first column of each row with single spaces, in list order.
     */
    private static String names(ColumnSortableVector rows) {
        StringBuilder sb = new StringBuilder();
        for (Object row : rows) {
            sb.append(((SimpleSortableTableRow) row).getStrings()[0]).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void sortsByClickedColumnAndKeepsItForAppendedRows() {
        ColumnSortableVector rows = new ColumnSortableVector();
        rows.add(new SimpleSortableTableRow(new String[] { "lamp", "10.0" }));
        rows.add(new SimpleSortableTableRow(new String[] { "Blind", "2.5" }));
        rows.add(new SimpleSortableTableRow(new String[] { "fan", "0.5" }));
        final int[] selected = { 0 }; // "lamp", followed through the swaps as the table does
        rows.addSwapListener(new SwapListener() {
            public void swapped(int i, int j) {
                // On a swap of i and j the followed index moves to the other position if it was
                // one of the two; otherwise it stays.
                selected[0] = selected[0] == i ? j : selected[0] == j ? i : selected[0];
            }
        });

        // Ascending by delay gives 0.5 fan, 2.5 Blind, 10.0 lamp; compared as text, 10.0 would
        // come before 2.5.
        rows.sortColumn(new ColumnSortEvent(this, 1, true)); // delay column: numbers, not text
        assertEquals("fan Blind lamp", names(rows));
        // lamp began at index 0 and now sits at 2, as the swap listener tracked.
        assertEquals(2, selected[0]);

        rows.sortColumn(new ColumnSortEvent(this, 0, false)); // name column, descending, case ignored
        assertEquals("lamp fan Blind", names(rows));

        rows.add(new SimpleSortableTableRow(new String[] { "heater", "1" }));
        // The appended heater row is placed by the last sort, names descending, so it lands
        // between lamp and fan.
        rows.sortFullOnLastIndex();
        assertEquals("lamp heater fan Blind", names(rows));
        // After the append and the re-sort, the followed index still points at lamp.
        assertEquals("lamp", ((SimpleSortableTableRow) rows.get(selected[0])).getStrings()[0]);
    }
}
