/*
 * Lays out a container's visible children in a single column: each gets the full inner width and
 * its own preferred height, with vgap pixels between neighbours. The two size methods add up the
 * children's preferred or minimum heights in the same way. For preferred sizes, the reported size
 * therefore matches what layoutContainer produces. Invisible children take neither space nor a
 * gap.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible components top to bottom at their preferred heights, each as wide as the
 * container, with a vertical gap between them (5 pixels unless given).
 */
public class VerticalFlowLayout implements LayoutManager
{
    /**
     * Pixels between two consecutive visible children; it is added n - 1 times, never after the
     * last child.
     */
    private final int vgap;

    public VerticalFlowLayout()
    {
        this(5);
    }

    public VerticalFlowLayout(int vgap)
    {
        this.vgap = vgap;
    }

    public void addLayoutComponent(String name, Component comp) {}

    public void removeLayoutComponent(Component comp) {}

    public Dimension preferredLayoutSize(Container parent)
    {
        return size(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return size(parent, false);
    }

    private Dimension size(Container parent, boolean preferred)
    {
        // Holds the AWT tree lock while reading the child list and sizes, as layoutContainer does.
        synchronized(parent.getTreeLock())
        {
            Insets in = parent.getInsets();
            int w = 0, h = 0, n = 0;
            for(Component c : parent.getComponents())
            {
                if(c.isVisible())
                {
                    Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                    w = Math.max(w, d.width);
                    h += d.height;
                    n++;
                }
            }
            // Example: three visible children 20, 30 and 10 high with vgap 5 give 60 + 2 * 5 = 70;
            // with no visible children n is 0 and no gap is added.
            h += Math.max(0, n - 1) * vgap;
            return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
        }
    }

    public void layoutContainer(Container parent)
    {
        synchronized(parent.getTreeLock())
        {
            Insets in = parent.getInsets();
            // Can go negative when the insets exceed the container width; the value is passed to
            // setBounds unchanged.
            int width = parent.getWidth() - in.left - in.right;
            int y = in.top;
            for(Component c : parent.getComponents())
            {
                if(c.isVisible())
                {
                    int h = c.getPreferredSize().height;
                    c.setBounds(in.left, y, width, h);
                    // Children below the container's bottom edge are still placed past the visible
                    // area; nothing is shrunk to fit.
                    y += h + vgap;
                }
            }
        }
    }
}
