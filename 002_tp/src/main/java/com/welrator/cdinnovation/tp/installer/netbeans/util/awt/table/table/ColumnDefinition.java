/*
 * Holds the per-column settings that the table reads each time it measures or paints: title text,
 * title and data formatters, optional colours and fonts, and a requested width. The fields are
 * plain mutable state with no validation. Only the name and the two formatters have no setters.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.graphics.StringFormatter;

import java.awt.Color;
import java.awt.Font;

/**
 * Title, formatters, fonts, colours and width of one table column. Unset colours and fonts (null)
 * fall back to the table's own.
 */
public class ColumnDefinition
{
    /**
     * Text drawn in the column's title cell.
     */
    private String name;
    /**
     * Either formatter may be null; the table then draws the text on one line, 2 pixels from the
     * left and centred vertically.
     */
    private StringFormatter titleFormatter;
    private StringFormatter dataFormatter;
    private Color titleBackground;
    private Color titleForeground;
    /**
     * A row's own colour array takes precedence over this when it has a non-null entry for the
     * column.
     */
    private Color dataBackground;
    private Color dataForeground;
    private Font titleFont;
    private Font dataFont;
    /**
     * The sum over all columns, plus the gutter and a vertical scroll bar, gives the table's
     * preferred width.
     */
    private int widthInPixels = 100;

    public ColumnDefinition(String name, StringFormatter titleFormatter, StringFormatter dataFormatter)
    {
        this.name = name;
        this.titleFormatter = titleFormatter;
        this.dataFormatter = dataFormatter;
    }

    public String getName() { return name; }
    public StringFormatter getTitleFormatter() { return titleFormatter; }
    public StringFormatter getDataFormatter() { return dataFormatter; }

    public Color getTitleBackground() { return titleBackground; }
    public void setTitleBackground(Color titleBackground) { this.titleBackground = titleBackground; }
    public Color getTitleForeground() { return titleForeground; }
    public void setTitleForeground(Color titleForeground) { this.titleForeground = titleForeground; }
    public Color getDataBackground() { return dataBackground; }
    public void setDataBackground(Color dataBackground) { this.dataBackground = dataBackground; }
    public Color getDataForeground() { return dataForeground; }
    public void setDataForeground(Color dataForeground) { this.dataForeground = dataForeground; }
    public Font getTitleFont() { return titleFont; }
    public void setTitleFont(Font titleFont) { this.titleFont = titleFont; }
    public Font getDataFont() { return dataFont; }
    public void setDataFont(Font dataFont) { this.dataFont = dataFont; }

    /**
     * The width the column asks for; the table widens all columns in proportion when it has
     * room to spare.
     */
    public int getWidthInPixels() { return widthInPixels; }
    /**
     * Changes take effect at the table's next layout or paint; the setter itself repaints nothing.
     */
    public void setWidthInPixels(int widthInPixels) { this.widthInPixels = widthInPixels; }
}
