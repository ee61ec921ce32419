package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.graphics;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

/**
 * Breaks the cell string into lines at spaces (and at explicit newlines) so that each line fits
 * the cell width; a word wider than the cell is cut by characters.
 */
public class StringWrapFormatter extends StringFormatter
{
    public StringWrapFormatter(int hAlignment, int vAlignment)
    {
        super(hAlignment, vAlignment);
    }

    public void formatString(Graphics g, FontMetrics f, String s,
                             int x, int y, int width, int height)
    {
        if(s != null)
        {
            drawLines(g, f, wrap(f, s, width), x, y, width, height);
        }
    }

    private static String[] wrap(FontMetrics f, String s, int width)
    {
        List<String> lines = new ArrayList<String>();
        // Limit -1 keeps trailing empty strings, so a trailing newline gives an empty last line.
        for(String paragraph : s.split("\n", -1))
        {
            String line = "";
            // Consecutive spaces give empty words, which add extra spaces to the line instead of
            // being dropped.
            for(String word : paragraph.split(" "))
            {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if(f.stringWidth(candidate) <= width)
                {
                    line = candidate;
                    continue;
                }
                if(line.length() > 0)
                {
                    lines.add(line);
                }
                line = word;
                // A single word wider than the cell is cut where it no longer fits.
                while(line.length() > 1 && f.stringWidth(line) > width)
                {
                    int cut = line.length() - 1;
                    // Cut never goes below 1, so every piece holds at least one character and the
                    // word always gets shorter.
                    while(cut > 1 && f.stringWidth(line.substring(0, cut)) > width)
                    {
                        cut--;
                    }
                    lines.add(line.substring(0, cut));
                    line = line.substring(cut);
                }
            }
            // Every paragraph adds its last line, even when it is empty, so blank lines keep their
            // place.
            lines.add(line);
        }
        return lines.toArray(new String[lines.size()]);
    }
}
