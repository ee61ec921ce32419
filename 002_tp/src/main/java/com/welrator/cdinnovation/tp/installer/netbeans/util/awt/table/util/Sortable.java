/*
 * Comparison callback for two objects, with named constants -1, 0 and 1 for the results.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.util;

public interface Sortable
{
    public final static int LESS_THAN = -1;
    public final static int EQUAL = 0;
    public final static int GREATER_THAN = 1;

    public int compare(Object obj1, Object obj2);
}
