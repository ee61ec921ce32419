package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.util.ColumnSortable;

/**
 * A row that orders rows by the text of a column: numerically when both cells are numbers,
 * otherwise alphabetically ignoring case. A missing cell sorts first.
 */
public class SimpleSortableTableRow extends SimpleTableRow implements ColumnSortable
{
    public SimpleSortableTableRow(String[] strings)
    {
        super(strings);
    }

    public int compare(Object obj1, Object obj2, int column)
    {
        String s1 = cell(obj1, column);
        String s2 = cell(obj2, column);
        if(s1 == null || s2 == null)
        {
            // Two missing cells compare equal.
            return s1 == s2 ? EQUAL : (s1 == null ? LESS_THAN : GREATER_THAN);
        }
        try
        {
            // Both cells must parse as numbers. If only one does, text order applies: "10" and "9"
            // sort as 10 > 9 when both are numbers, but "10" comes before "9" as text.
            return Integer.signum(Double.compare(Double.parseDouble(s1.trim()), Double.parseDouble(s2.trim())));
        }
        catch(NumberFormatException notNumbers)
        {
            // Signum keeps the result at -1, 0 or 1 whatever compareToIgnoreCase returns.
            return Integer.signum(s1.compareToIgnoreCase(s2));
        }
    }

    private static String cell(Object row, int column)
    {
        String[] s = (row instanceof TableRow) ? ((TableRow)row).getStrings() : null;
        // A row that is not a TableRow, has no strings, or is too short for the column counts as a
        // missing cell.
        return (s != null && column >= 0 && column < s.length) ? s[column] : null;
    }
}
