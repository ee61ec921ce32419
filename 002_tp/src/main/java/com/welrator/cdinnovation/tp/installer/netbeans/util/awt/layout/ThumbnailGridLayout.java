/*
 * Places the container's visible children left to right in rows at their preferred sizes, with a
 * 2-pixel gap, and starts a new row when one more child of the same width would pass the
 * container's width. layoutContainer sets each child's bounds and counts rows as it goes.
 * preferredLayoutSize first recounts rows through recalculateRows, which uses the same wrap rule,
 * then sizes a grid from the first child's preferred size, so the result fits children of equal
 * size. Both passes reset and then update the shared rows field.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout manager to layout thumbnail images.
 */
public class ThumbnailGridLayout implements LayoutManager
{
    private final int vgap = 2;
    private final int hgap = 2;
    /**
     * Row count from the latest layout or sizing pass; each pass resets it to 1 first, so the
     * division in preferredLayoutSize never sees zero.
     */
    private int        rows = 0;

    /**
     * No per-child state is kept, because every pass reads the children straight from the
     * container.
     */
    public void addLayoutComponent(String nbme, Component comp)
    {
    }

    public void layoutContainer(Container ctr)
    {
        rows = 1;

            Insets     ins = ctr.getInsets();
            Dimension  sz = null;
            int        i,
                       cnt = ctr.getComponentCount();
            int        x;
            int        y;
            int        lwidth = ins.left;

            // An empty container returns here with rows left at 1.
            if(cnt == 0)
            {
                return;
            }

            y = ins.top;
            x = ins.left;

            for(i = 0; i < cnt; i++)
            {
                Component c = ctr.getComponent(i);

                // Hidden children are skipped: they take no space and keep their old bounds.
                if(c.isVisible())
                {
                    sz = c.getPreferredSize();
                    c.setBounds(x, y, sz.width, sz.height);
                    // lwidth is the width used so far in this row. Example with inset 0, container
                    // width 100 and 30-pixel thumbnails: lwidth becomes 32, 64, then 96; 96+30
                    // passes 100, so the row wraps after three thumbnails.
                    lwidth += sz.width + hgap;

                    // wrap when the next component of the same width would not fit
                    if((lwidth + sz.width) > ctr.getWidth())
                    {
                        rows++;
                        lwidth = ins.left;
                        x = ins.left;
                        // The next row starts below the height of the child that ended this row
                        // only.
                        y += sz.height + vgap;
                    }
                    else
                    {
                        x += sz.width + hgap;
                    }
                }
            }
    }

    public Dimension minimumLayoutSize(Container ctr) 
    {
            // Fixed minimum, whatever the children are.
            return(new Dimension(20, 20));
    }

    public Dimension preferredLayoutSize(Container ctr) 
    {
        // Recounts rows against the current width, since layoutContainer may not have run yet.
        recalculateRows(ctr);

            Insets     ins = ctr.getInsets();
            int        cnt = ctr.getComponentCount();
            Component  c = null;
            Dimension  sz = null;
            // An empty container reports this 20x20 default.
            Dimension  td = new Dimension(20, 20);
            int        cols;
            int        dimWidth;
            int        dimHeight;

            if(cnt > 0)
            {
                c = ctr.getComponent(0);
                sz = c.getPreferredSize();
                // Counts every child, hidden ones included; for example, 7 children in 3 rows
                // gives 7/3+1 = 3 columns.
                cols = (cnt / rows) + 1;
                dimWidth = (cols * sz.width) + (hgap * cols) + ins.left +
                           ins.right;
                dimHeight = (rows * sz.height) + (vgap * rows) + ins.top +
                            ins.bottom;
                td = new Dimension(dimWidth, dimHeight);
            }

            return(td);
    }

         public void removeLayoutComponent(Component comp)
    {
    }

    /**
     * Repeats layoutContainer's wrap rule without setting bounds, so the two must change together.
     */
    private void recalculateRows(Container ctr)
    {
        rows = 1;

            Insets     ins = ctr.getInsets();
            Dimension  sz = null;
            int        i,
                       cnt = ctr.getComponentCount();
            int        lwidth = ins.left;

            if(cnt == 0)
            {
                return;
            }

            for(i = 0; i < cnt; i++)
            {
                Component  c = ctr.getComponent(i);

                if(c.isVisible())
                {
                    sz = c.getPreferredSize();
                    lwidth += sz.width + hgap;

                    if((lwidth + sz.width) > ctr.getWidth())
                    {
                        rows++;
                        lwidth = ins.left;
                    }
                }
            }
    }
}
