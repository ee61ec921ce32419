package com.welrator.cdinnovation.tp.objectcanvas.standalone.dialogs;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A label that shows its text on several lines, broken at each newline, left aligned with a small
 * margin. It is lightweight enough to sit in AWT dialogs and Swing dialogs alike.
 */
public class MultiLineLabel extends Canvas
{
    private static final long serialVersionUID = 1L;

    private static final int MARGIN = 5;

    private final String[] lines;

    public MultiLineLabel(String text)
    {
        // The -1 keeps trailing empty lines: "a\n" gives two lines; null gives one empty line.
        lines = (text == null ? "" : text).split("\n", -1);
    }

    private FontMetrics metrics()
    {
        Font f = getFont();
        // getFont is null until the label sits in a container with a font; Dialog 12 is used for
        // measuring then.
        return getFontMetrics(f != null ? f : new Font("Dialog", Font.PLAIN, 12));
    }

    public Dimension getPreferredSize()
    {
        FontMetrics fm = metrics();
        int width = 0;
        for(String line : lines)
        {
            // Lines are measured trimmed, as paint draws them.
            width = Math.max(width, fm.stringWidth(line.trim()));
        }
        // Example: 3 lines at a font height of 15 give 3 * 15 + 2 * 5 = 55 pixels.
        return new Dimension(width + 2 * MARGIN, lines.length * fm.getHeight() + 2 * MARGIN);
    }

    public Dimension getMinimumSize()
    {
        // Never smaller than the text, so layouts cannot cut lines off.
        return getPreferredSize();
    }

    public void paint(Graphics g)
    {
        FontMetrics fm = metrics();
        g.setFont(getFont());
        g.setColor(getForeground());
        for(int i = 0; i < lines.length; i++)
        {
            // Baseline of line i: MARGIN + i * line height + ascent.
            g.drawString(lines[i].trim(), MARGIN, MARGIN + i * fm.getHeight() + fm.getAscent());
        }
    }
}
