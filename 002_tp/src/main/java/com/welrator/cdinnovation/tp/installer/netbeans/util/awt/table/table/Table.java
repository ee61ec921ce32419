/*
 * Implements a scrolling AWT table from four children placed by doLayout without a layout manager:
 * a title canvas, a data canvas and two scroll bars. Row selection lives in a BitSet indexed by
 * row position, so operations that move rows (removal, swaps reported by a sorting vector) shift
 * or swap the bits to match. Both canvases compute column positions the same way, from the gutter
 * width and columnWidths stretched to their width, and offset them by the scroll bar values.
 * Scrolling only repaints. Changes to rows or display options go through refresh, which re-lays
 * out and repaints.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.table;

import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.imagebutton.ImageCache;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.graphics.StringFormatter;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.util.ColumnSortableVector;
import com.welrator.cdinnovation.tp.installer.netbeans.util.awt.table.util.SwapListener;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ItemSelectable;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.SystemColor;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Vector;

/**
 * AWT table: a title bar, a data area and scroll bars over a Vector of TableRow objects that the
 * caller owns (rows may be added to getRows() directly, followed by rowsAdded). Clicking a
 * sortable title sorts the rows when the Vector is a ColumnSortListener (ColumnSortableVector);
 * the selection follows the rows it swaps. Selecting a row by a click fires an ItemEvent with the
 * row as item.
 */
public class Table extends Panel implements ItemSelectable, SwapListener
{
    private static final long serialVersionUID = 1L;

    /** Scroll modes: 0 never, 1 when needed, 2 always. */
    private int horizontalScrollMode = 1;
    private int verticalScrollMode = 1;
    /** 0: one row at a time; any other value: clicks toggle rows. */
    private int selectionMode = 0;
    /**
     * Adds an 18-pixel check box strip at the right end of the gutter; a ticked box mirrors the
     * row's selection bit.
     */
    private boolean showCheckmarks;
    private boolean showGrid;
    /**
     * Adds a gutter column wide enough for the digits of max(10, row count) plus 8 pixels.
     */
    private boolean showLineNumbers;
    private int prefferedVerticalScrollbarWidth = -1;

    /**
     * ColumnDefinition elements, cast on each access; the table reads this vector afresh at every
     * layout and paint.
     */
    private final Vector colDefs;
    private final Vector rows;
    /**
     * Bit i set means row i is selected; bits can lie beyond rows.size(), and the getters skip
     * those.
     */
    private final BitSet selected = new BitSet();
    private final Titlebar titlebar = new Titlebar();
    private final DataArea dataArea = new DataArea();
    private final Scrollbar vbar = new Scrollbar(Scrollbar.VERTICAL);
    private final Scrollbar hbar = new Scrollbar(Scrollbar.HORIZONTAL);
    /**
     * Listener chain built by AWTEventMulticaster; transient, so it is not serialised with the
     * panel.
     */
    private transient ItemListener itemListener;

    public Table(Vector colDefs, Vector rows)
    {
        // A null layout manager: child bounds come only from the overridden doLayout.
        super(null);
        this.colDefs = colDefs;
        this.rows = rows;
        // Registering for swaps lets the selection bits follow rows as the vector reorders them.
        if(rows instanceof ColumnSortableVector)
        {
            ((ColumnSortableVector)rows).addSwapListener(this);
        }
        add(titlebar);
        add(dataArea);
        add(vbar);
        add(hbar);
        // The scroll bars only trigger repaints; painting reads their current values as offsets.
        AdjustmentListener scroll = new AdjustmentListener()
        {
            public void adjustmentValueChanged(AdjustmentEvent e)
            {
                titlebar.repaint();
                dataArea.repaint();
            }
        };
        vbar.addAdjustmentListener(scroll);
        hbar.addAdjustmentListener(scroll);
    }

    public DataArea getDataArea() { return dataArea; }
    public Titlebar getTitlebar() { return titlebar; }
    public Vector getRows() { return rows; }

    public void setSelectionMode(int selectionMode) { this.selectionMode = selectionMode; }
    public void setShowCheckmarks(boolean showCheckmarks) { this.showCheckmarks = showCheckmarks; refresh(); }
    public void setShowGrid(boolean showGrid) { this.showGrid = showGrid; dataArea.repaint(); }
    public void setShowLineNumbers(boolean showLineNumbers) { this.showLineNumbers = showLineNumbers; refresh(); }
    public void setHorizontalScrollMode(int mode) { horizontalScrollMode = mode; refresh(); }
    public void setVerticalScrollMode(int mode) { verticalScrollMode = mode; refresh(); }

    /** A width of 0 or less keeps the platform's scroll bar width. */
    public void setPrefferedVerticalScrollbarWidth(int width) { prefferedVerticalScrollbarWidth = width; refresh(); }

    public void addRow(Object row)
    {
        // Appending keeps existing indexes, so no selection bits need to shift.
        rows.addElement(row);
        refresh();
    }

    /** Tells the table that rows were appended to getRows(). */
    public void rowsAdded(int count)
    {
        // count is not used; a full relayout picks up the new row total.
        refresh();
    }

    /** Tells the table that the contents of count rows from start changed. */
    public void rowsUpdated(int start, int count)
    {
        // Only repaints without re-layout, so this suits changes that keep the row count.
        for(int i = start; i < start + count; i++)
        {
            repaintRow(i);
        }
    }

    public void repaintRow(int index)
    {
        int h = dataArea.rowHeight();
        // Row index times row height gives the row's top in content coordinates, minus the scroll
        // value for canvas coordinates. Example: row 4 at height 18 with scroll 30 repaints from y
        // = 42.
        dataArea.repaint(0, index * h - vbar.getValue(), dataArea.getWidth(), h);
    }

    public void removeAllRows()
    {
        rows.removeAllElements();
        selected.clear();
        // Back to the top, since the old offset no longer refers to any content.
        vbar.setValue(0);
        refresh();
    }

    public void removeRowsByIndex(int[] indexes)
    {
        // Sorts a copy so the caller's array is untouched; removing from the highest index down
        // keeps the lower indexes still to be processed valid.
        int[] sorted = indexes.clone();
        Arrays.sort(sorted);
        for(int i = sorted.length - 1; i >= 0; i--)
        {
            int index = sorted[i];
            // Out-of-range indexes are skipped, and a repeated index removes only one row, through
            // its last copy in sorted order.
            if(index < 0 || index >= rows.size() || (i + 1 < sorted.length && sorted[i + 1] == index))
            {
                continue;
            }
            rows.removeElementAt(index);
            // indexes above the removed row move down by one
            for(int b = index; b < rows.size(); b++)
            {
                // Example: removing row 2 of 5 copies bit 3 to 2 and bit 4 to 3.
                selected.set(b, selected.get(b + 1));
            }
            // Drops the stale top bit left by the shift; these bit changes fire no ItemEvents.
            selected.clear(rows.size());
        }
        refresh();
    }

    public void removeSelectedRows()
    {
        List<Integer> indexes = new ArrayList<Integer>();
        // Collects the selected indexes in ascending order; removeRowsByIndex then removes them
        // highest first.
        for(int b = selected.nextSetBit(0); b >= 0; b = selected.nextSetBit(b + 1))
        {
            indexes.add(b);
        }
        int[] array = new int[indexes.size()];
        for(int i = 0; i < array.length; i++)
        {
            array[i] = indexes.get(i);
        }
        removeRowsByIndex(array);
    }

    /** The lowest selected row index, or -1. */
    public int getSelectedIndex()
    {
        int index = selected.nextSetBit(0);
        // nextSetBit gives -1 when nothing is set, which passes through; a set bit at or beyond
        // the row count also yields -1.
        return index < rows.size() ? index : -1;
    }

    /** The row at getSelectedIndex(), or null. */
    public Object getSelectedObject()
    {
        int index = getSelectedIndex();
        return index < 0 ? null : rows.elementAt(index);
    }

    public Object[] getSelectedObjects()
    {
        List<Object> list = new ArrayList<Object>();
        // Stops at the first bit past the last row, since bits are visited in ascending order.
        for(int b = selected.nextSetBit(0); b >= 0 && b < rows.size(); b = selected.nextSetBit(b + 1))
        {
            list.add(rows.elementAt(b));
        }
        // Null, not an empty array, when nothing is selected.
        return list.isEmpty() ? null : list.toArray();
    }

    /** Clears the selection, reporting each row that was selected as DESELECTED. */
    public void deselectAll()
    {
        // Clearing while iterating is fine because each cleared bit lies below the next search
        // start; bits beyond the row count are cleared without an event.
        for(int b = selected.nextSetBit(0); b >= 0; b = selected.nextSetBit(b + 1))
        {
            setSelected(b, false);
        }
        dataArea.repaint();
    }

    /**
     * Swapping the two bits keeps each selection attached to its row object; this method does not
     * repaint.
     */
    public void swapped(int index1, int index2)
    {
        boolean s1 = selected.get(index1);
        selected.set(index1, selected.get(index2));
        selected.set(index2, s1);
    }

    public void addItemListener(ItemListener l) { itemListener = AWTEventMulticaster.add(itemListener, l); }
    public void removeItemListener(ItemListener l) { itemListener = AWTEventMulticaster.remove(itemListener, l); }

    private void setSelected(int index, boolean state)
    {
        // An unchanged state returns early, so listeners hear only real transitions.
        if(selected.get(index) == state)
        {
            return;
        }
        selected.set(index, state);
        // Bits at or beyond the row count change silently, since there is no row object to report.
        if(itemListener != null && index < rows.size())
        {
            itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, rows.elementAt(index),
                    state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        }
    }

    /** A click on a row: in single mode it becomes the selected row, otherwise it toggles. */
    private void rowClicked(int index, boolean toggle)
    {
        // Toggle mode flips only the clicked row, firing one SELECTED or DESELECTED event.
        if(toggle)
        {
            setSelected(index, !selected.get(index));
        }
        else if(!selected.get(index))
        {
            // In single mode, clicking an unselected row first deselects every other row,
            // reporting each one, then selects it; clicking the row that is already selected
            // changes nothing.
            for(int b = selected.nextSetBit(0); b >= 0; b = selected.nextSetBit(b + 1))
            {
                setSelected(b, false);
            }
            setSelected(index, true);
        }
        dataArea.repaint();
    }

    private void refresh()
    {
        // Layout first, so the repaints use the new bounds and scroll bar ranges.
        doLayout();
        titlebar.repaint();
        dataArea.repaint();
    }

    public Dimension getPreferredSize()
    {
        // Room for all requested column widths plus the gutter and a vertical bar, and for the
        // title plus five rows.
        return new Dimension(gutterWidth() + totalColumnWidth() + vbarWidth(), titlebar.height() + 5 * dataArea.rowHeight());
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(vbarWidth() * 2, titlebar.height() + dataArea.rowHeight());
    }

    public void doLayout()
    {
        int w = getWidth(), h = getHeight();
        int th = titlebar.height();
        // Falls back to 16 pixels when the scroll bar reports a zero preferred height.
        int vw = vbarWidth(), hh = hbar.getPreferredSize().height > 0 ? hbar.getPreferredSize().height : 16;
        int contentW = gutterWidth() + totalColumnWidth();
        int contentH = rows.size() * dataArea.rowHeight();
        // Vertical need is judged first, against the height below the title.
        boolean needV = shows(verticalScrollMode, contentH > h - th);
        boolean needH = shows(horizontalScrollMode, contentW > w - (needV ? vw : 0));
        // A horizontal bar takes height from the data area, so the vertical check repeats against
        // the smaller space. Example: height 200, title 20, content 175 fits at first (175 <= 180)
        // but not once a 16-pixel bar appears (175 > 164).
        if(needH && !needV)
        {
            needV = shows(verticalScrollMode, contentH > h - th - hh);
        }
        // Title bar and data area share the width left of the vertical bar, so their columns line
        // up; Math.max keeps the sizes non-negative in a tiny panel.
        int dw = Math.max(0, w - (needV ? vw : 0));
        int dh = Math.max(0, h - th - (needH ? hh : 0));
        titlebar.setBounds(0, 0, dw, th);
        dataArea.setBounds(0, th, dw, dh);
        // The bars are placed even when hidden; only setVisible decides whether they show.
        vbar.setBounds(dw, th, vw, dh);
        hbar.setBounds(0, th + dh, dw, hh);
        vbar.setVisible(needV);
        hbar.setVisible(needH);
        // Clamps the value so that shrinking content never leaves the view past the last row. The
        // visible amount is the data area height, and the maximum is at least that. Example: 40
        // rows of 18 (720) in a 300-pixel area allow values 0 to 420.
        vbar.setValues(Math.min(vbar.getValue(), Math.max(0, contentH - dh)), dh, 0, Math.max(contentH, dh));
        vbar.setUnitIncrement(Math.max(1, dataArea.rowHeight()));
        vbar.setBlockIncrement(Math.max(1, dh));
        // Same clamping horizontally, over the gutter plus the requested column widths.
        hbar.setValues(Math.min(hbar.getValue(), Math.max(0, contentW - dw)), dw, 0, Math.max(contentW, dw));
    }

    private static boolean shows(int mode, boolean needed)
    {
        // Mode 2 always shows, mode 1 only when needed, 0 or any other value never.
        return mode == 2 || (mode == 1 && needed);
    }

    private int vbarWidth()
    {
        if(prefferedVerticalScrollbarWidth > 0)
        {
            return prefferedVerticalScrollbarWidth;
        }
        int w = vbar.getPreferredSize().width;
        return w > 0 ? w : 16;
    }

    private int totalColumnWidth()
    {
        int total = 0;
        for(int c = 0; c < colDefs.size(); c++)
        {
            total += column(c).getWidthInPixels();
        }
        return total;
    }

    /** Width of the line number and checkmark columns in front of the data columns. */
    private int gutterWidth()
    {
        int w = 0;
        if(showLineNumbers)
        {
            // Measures the digits of the row count, at least two, in the data area's font, plus 8
            // pixels of padding.
            w += dataArea.getFontMetrics(font(null, dataArea)).stringWidth(String.valueOf(Math.max(10, rows.size()))) + 8;
        }
        if(showCheckmarks)
        {
            // Holds the 12-pixel box that paintRow draws from 16 to 4 pixels left of the gutter's
            // right edge.
            w += 18;
        }
        return w;
    }

    /** Column widths, stretched in proportion to fill the given width when there is room. */
    private int[] columnWidths(int available)
    {
        int[] widths = new int[colDefs.size()];
        int total = totalColumnWidth();
        int used = 0;
        for(int c = 0; c < widths.length; c++)
        {
            widths[c] = column(c).getWidthInPixels();
            if(total > 0 && available > total)
            {
                // Scales each width by available / total with integer division, which can leave a
                // few pixels over.
                widths[c] = widths[c] * available / total;
            }
            used += widths[c];
        }
        if(widths.length > 0 && available > total)
        {
            // The rounding remainder goes to the last column so the columns fill the width
            // exactly. Example: 100 and 50 in 301 pixels give 200 and 100, 300 used, so the last
            // becomes 101.
            widths[widths.length - 1] += available - used;
        }
        return widths;
    }

    private ColumnDefinition column(int c)
    {
        // Throws ClassCastException if the vector holds anything other than ColumnDefinition.
        return (ColumnDefinition)colDefs.elementAt(c);
    }

    private static Font font(Font f, java.awt.Component c)
    {
        if(f != null)
        {
            return f;
        }
        // Falls back to a 12-point plain Dialog font while the component reports no font.
        return c.getFont() != null ? c.getFont() : new Font("Dialog", Font.PLAIN, 12);
    }

    private static Color pick(Color[] colors, int c, Color fallback)
    {
        // A row colour wins only where the row's array has a non-null entry for this column; a
        // null or short array uses the fallback.
        return (colors != null && c < colors.length && colors[c] != null) ? colors[c] : fallback;
    }

    private static void drawCell(Graphics g, StringFormatter formatter, FontMetrics fm, String s, int x, int y, int w, int h)
    {
        // A child Graphics translated and clipped to the cell, so formatters draw in cell
        // coordinates and cannot spill into neighbours; it is disposed in finally.
        Graphics cell = g.create(x, y, w, h);
        try
        {
            if(formatter != null)
            {
                // Gives the text a 2-pixel margin on each side: origin 2, width w - 4.
                formatter.formatString(cell, fm, s, 2, 0, w - 4, h);
            }
            else if(s != null)
            {
                // Centred vertically: (h - line height) / 2 down, then the ascent to reach the
                // baseline.
                cell.drawString(s, 2, (h - fm.getHeight()) / 2 + fm.getAscent());
            }
        }
        finally
        {
            cell.dispose();
        }
    }

    /** Paints offscreen, then copies, so that scrolling does not flicker. */
    private abstract static class BufferedCanvas extends Canvas
    {
        private static final long serialVersionUID = 1L;

        /**
         * Skips the default clear to background, so the buffered copy replaces the area in one
         * step.
         */
        public void update(Graphics g)
        {
            paint(g);
        }

        public void paint(Graphics g)
        {
            Image buffer = ImageCache.getImage(this, Math.max(1, getWidth()), Math.max(1, getHeight()));
            // Without a cached image, painting goes straight to the screen graphics.
            if(buffer == null)
            {
                paintContent(g);
                return;
            }
            Graphics bg = buffer.getGraphics();
            bg.setClip(0, 0, getWidth(), getHeight());
            paintContent(bg);
            bg.dispose();
            // Copies the finished frame in one drawImage call.
            g.drawImage(buffer, 0, 0, this);
        }

        abstract void paintContent(Graphics g);
    }

    /** Column titles; a click on a sortable one sorts by it, a second click reverses. */
    public class Titlebar extends BufferedCanvas
    {
        private static final long serialVersionUID = 1L;

        /**
         * One flag per column index; columns past the array's end count as not sortable.
         */
        private boolean[] sortableFlags = new boolean[0];
        /**
         * -1 means no column is sorted yet, so no arrow is drawn.
         */
        private int sortedColumn = -1;
        private boolean ascending = true;

        Titlebar()
        {
            addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    // Adds the horizontal scroll value so the column search works in content
                    // coordinates.
                    int c = columnAt(e.getX() + hbar.getValue());
                    if(c >= 0)
                    {
                        sortBy(c);
                    }
                }
            });
        }

        public void setColumnSortableFlags(boolean[] flags)
        {
            // The array is kept as given, not copied, so later changes to it alter which clicks
            // sort.
            sortableFlags = flags == null ? new boolean[0] : flags;
        }

        private void sortBy(int c)
        {
            // Ignored for columns without a true flag, or when the rows vector cannot sort itself.
            if(c >= sortableFlags.length || !sortableFlags[c] || !(rows instanceof ColumnSortListener))
            {
                return;
            }
            // A repeat click on the sorted column reverses direction; a new column always starts
            // ascending.
            ascending = (c == sortedColumn) ? !ascending : true;
            sortedColumn = c;
            ((ColumnSortListener)rows).sortColumn(new ColumnSortEvent(Table.this, c, ascending));
            repaint();
            dataArea.repaint();
        }

        private int columnAt(int x)
        {
            // Uses the same width split as painting, so the hit test matches the drawn titles.
            int[] widths = columnWidths(getWidth() - gutterWidth());
            int left = gutterWidth();
            for(int c = 0; c < widths.length; c++)
            {
                if(x >= left && x < left + widths[c])
                {
                    return c;
                }
                left += widths[c];
            }
            return -1;
        }

        int height()
        {
            int h = 0;
            for(int c = 0; c < colDefs.size(); c++)
            {
                h = Math.max(h, getFontMetrics(font(column(c).getTitleFont(), this)).getHeight());
            }
            // Tallest title font line height plus 6 pixels of padding; with no columns this is 6.
            return h + 6;
        }

        void paintContent(Graphics g)
        {
            g.setColor(SystemColor.control);
            g.fillRect(0, 0, getWidth(), getHeight());
            int[] widths = columnWidths(getWidth() - gutterWidth());
            int x = gutterWidth() - hbar.getValue();
            for(int c = 0; c < widths.length; c++)
            {
                ColumnDefinition col = column(c);
                Font f = font(col.getTitleFont(), this);
                g.setColor(col.getTitleBackground() != null ? col.getTitleBackground() : SystemColor.control);
                g.fill3DRect(x, 0, widths[c], getHeight(), true);
                g.setFont(f);
                g.setColor(col.getTitleForeground() != null ? col.getTitleForeground() : Color.black);
                // Text width is reduced by 10 pixels to stay clear of the sort arrow at the
                // title's right end.
                drawCell(g, col.getTitleFormatter(), g.getFontMetrics(f), col.getName(), x, 0, widths[c] - 10, getHeight());
                if(c == sortedColumn)
                {
                    // a small triangle: pointing up when ascending
                    int cx = x + widths[c] - 9, cy = getHeight() / 2;
                    // Six pixels wide and four high about the vertical centre, 9 to 3 pixels from
                    // the title's right edge.
                    int[] xs = { cx, cx + 6, cx + 3 };
                    int[] ys = ascending ? new int[] { cy + 2, cy + 2, cy - 2 } : new int[] { cy - 2, cy - 2, cy + 2 };
                    g.fillPolygon(xs, ys, 3);
                }
                x += widths[c];
            }
        }
    }

    /** The rows. */
    public class DataArea extends BufferedCanvas
    {
        private static final long serialVersionUID = 1L;

        /**
         * Scales the line height; values below 1 shrink rows, but never below 1 pixel.
         */
        private double rowHeightFactor = 1.0;
        private boolean checkingSelects = true;

        DataArea()
        {
            addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    // Converts the press to a row index in content coordinates; presses below the
                    // last row are ignored.
                    int index = (e.getY() + vbar.getValue()) / rowHeight();
                    if(index < 0 || index >= rows.size())
                    {
                        return;
                    }
                    int x = e.getX() + hbar.getValue();
                    // The checkmark hit area is the gutter's last 18 pixels, measured in content
                    // coordinates like the drawing.
                    boolean onCheckmark = showCheckmarks && x >= gutterWidth() - 18 && x < gutterWidth();
                    // Toggles in multi-selection mode, or when a checkmark is pressed while
                    // checkingSelects is on; otherwise single selection applies.
                    rowClicked(index, selectionMode != 0 || (onCheckmark && checkingSelects));
                }
            });
            // Scrolls by the wheel's unit count times the row height; Scrollbar keeps the value
            // within its range.
            addMouseWheelListener(e -> vbar.setValue(vbar.getValue() + e.getUnitsToScroll() * rowHeight()));
        }

        /** Row height as a multiple of the tallest data font's line height. */
        public void setRowHeightFactor(double factor)
        {
            rowHeightFactor = factor;
            refresh();
        }

        /** Whether a click on a row's checkmark adds it to (or removes it from) the selection. */
        public void setCheckingSelects(boolean checkingSelects)
        {
            this.checkingSelects = checkingSelects;
        }

        int rowHeight()
        {
            // Starts from the canvas font, so rows also fit the line numbers drawn in it.
            int h = getFontMetrics(font(null, this)).getHeight();
            for(int c = 0; c < colDefs.size(); c++)
            {
                h = Math.max(h, getFontMetrics(font(column(c).getDataFont(), this)).getHeight());
            }
            // Example: a tallest line of 15 with factor 1.5 gives 22 after truncation.
            return Math.max(1, (int)(h * rowHeightFactor));
        }

        void paintContent(Graphics g)
        {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            int rh = rowHeight();
            int gutter = gutterWidth();
            int[] widths = columnWidths(getWidth() - gutter);
            // Locks the Vector's monitor, so other threads calling its synchronized methods wait
            // until painting finishes.
            synchronized(rows)
            {
                // Starts at the first row touching the top edge and stops once a row begins below
                // the bottom, so only visible rows are drawn.
                int first = vbar.getValue() / rh;
                for(int r = first; r < rows.size() && r * rh - vbar.getValue() < getHeight(); r++)
                {
                    paintRow(g, r, r * rh - vbar.getValue(), rh, gutter, widths);
                }
            }
        }

        private void paintRow(Graphics g, int r, int y, int rh, int gutter, int[] widths)
        {
            TableRow row = (TableRow)rows.elementAt(r);
            boolean isSelected = selected.get(r);
            String[] strings = row.getStrings();
            Color[] backgrounds = row.getBackgrounds();
            Color[] foregrounds = row.getForegrounds();
            // Row content starts left of the canvas by the horizontal scroll, so the gutter
            // scrolls with the data.
            int x = -hbar.getValue();
            FontMetrics plain = getFontMetrics(font(null, this));
            if(showLineNumbers)
            {
                g.setColor(Color.darkGray);
                g.setFont(font(null, this));
                // Line numbers are one-based and use the gutter minus the checkmark strip.
                drawCell(g, null, plain, String.valueOf(r + 1), x, y, gutter - (showCheckmarks ? 18 : 0), rh);
            }
            if(showCheckmarks)
            {
                int bx = x + gutter - 16, by = y + (rh - 12) / 2;
                g.setColor(Color.white);
                g.fillRect(bx, by, 12, 12);
                g.setColor(Color.black);
                g.drawRect(bx, by, 12, 12);
                if(isSelected)
                {
                    g.drawLine(bx + 2, by + 6, bx + 5, by + 9);
                    g.drawLine(bx + 5, by + 9, bx + 10, by + 3);
                }
            }
            x += gutter;
            for(int c = 0; c < widths.length; c++)
            {
                ColumnDefinition col = column(c);
                // Colour order: the row's own entry, then the column's, then the canvas background
                // (black for text).
                Color bg = pick(backgrounds, c, col.getDataBackground() != null ? col.getDataBackground() : getBackground());
                Color fg = pick(foregrounds, c, col.getDataForeground() != null ? col.getDataForeground() : Color.black);
                // A selected row overrides every cell colour with the system highlight colours.
                g.setColor(isSelected ? SystemColor.textHighlight : bg);
                g.fillRect(x, y, widths[c], rh);
                Font f = font(col.getDataFont(), this);
                g.setFont(f);
                g.setColor(isSelected ? SystemColor.textHighlightText : fg);
                // A missing string (null array or fewer entries than columns) is passed as null.
                drawCell(g, col.getDataFormatter(), g.getFontMetrics(f),
                        (strings != null && c < strings.length) ? strings[c] : null, x, y, widths[c], rh);
                if(showGrid)
                {
                    g.setColor(Color.gray);
                    // Grid lines sit on each cell's last pixel column and row, so neighbouring
                    // cells do not paint over them.
                    g.drawLine(x + widths[c] - 1, y, x + widths[c] - 1, y + rh - 1);
                    g.drawLine(x, y + rh - 1, x + widths[c] - 1, y + rh - 1);
                }
                x += widths[c];
            }
        }
    }
}
