/*
 * Callback told the two index positions whose entries were swapped.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.util;

public interface SwapListener
{
    public void swapped(int index1, int index2);
}
