package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.graphics;

import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Draws a cell string on one line. Alignment values: 8 puts the text at the right or bottom edge,
 * 4 centres it, any other value keeps it at the left or top.
 */
public class StringFormatter
{
    protected int hAlignment;
    protected int vAlignment;

    public StringFormatter(int hAlignment, int vAlignment)
    {
        this.hAlignment = hAlignment;
        this.vAlignment = vAlignment;
    }

    public void formatString(Graphics g, FontMetrics f, String s,
                             int x, int y, int width, int height)
    {
        if(s != null)
        {
            drawLines(g, f, new String[] { s }, x, y, width, height);
        }
    }

    /**
     * Draws the lines as one aligned block, each line aligned on its own.
     */
    protected void drawLines(Graphics g, FontMetrics f, String[] lines,
                             int x, int y, int width, int height)
    {
        int blockHeight = lines.length * f.getHeight();
        // When the lines are taller than the cell, the space is negative: bottom alignment starts
        // above the cell and centring overflows on both sides.
        int top = y + offset(vAlignment, height - blockHeight);
        for(int i = 0; i < lines.length; i++)
        {
            int left = x + offset(hAlignment, width - f.stringWidth(lines[i]));
            // drawString takes the baseline, so the ascent is added to each line's top.
            g.drawString(lines[i], left, top + i * f.getHeight() + f.getAscent());
        }
    }

    private static int offset(int alignment, int space)
    {
        if(alignment == 8)
        {
            return space;
        }
        if(alignment == 4)
        {
            // With 15 pixels to spare, centring leaves 7 before the text and 8 after.
            return space / 2;
        }
        return 0;
    }
}
