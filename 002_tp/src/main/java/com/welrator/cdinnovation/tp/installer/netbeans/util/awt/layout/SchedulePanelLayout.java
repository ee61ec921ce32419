package com.welrator.cdinnovation.tp.installer.netbeans.util.awt.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout of the schedule editor's three parts, in the order added: the button bar on top at its
 * preferred height, the scheduling inputs in the middle at their preferred height, and the list of
 * scheduled events filling the rest, but never less than a quarter of the height (the inputs then
 * shrink). All parts are as wide as the container.
 */
public class SchedulePanelLayout implements LayoutManager
{
    /**
     * Components are positioned by their order in the container, so constraints and removals need
     * no bookkeeping.
     */
    public void addLayoutComponent(String name, Component comp) {}

    public void removeLayoutComponent(Component comp) {}

    public Dimension preferredLayoutSize(Container parent)
    {
        synchronized(parent.getTreeLock())
        {
            Insets in = parent.getInsets();
            int w = 0, h = 0;
            for(Component c : parent.getComponents())
            {
                Dimension d = c.getPreferredSize();
                w = Math.max(w, d.width);
                // Preferred height is the sum of all components' preferred heights, visible or
                // not.
                h += d.height;
            }
            return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
        }
    }

    /**
     * The minimum equals the preferred size, so a parent layout that honours minimums will not
     * shrink this panel.
     */
    public Dimension minimumLayoutSize(Container parent)
    {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent)
    {
        synchronized(parent.getTreeLock())
        {
            Insets in = parent.getInsets();
            int width = parent.getWidth() - in.left - in.right;
            int height = parent.getHeight() - in.top - in.bottom;
            int n = parent.getComponentCount();
            int y = in.top;
            if(n > 0)
            {
                // The button bar is cut to the available height when the container is shorter than
                // the bar.
                int top = Math.min(height, parent.getComponent(0).getPreferredSize().height);
                parent.getComponent(0).setBounds(in.left, y, width, top);
                y += top;
            }
            if(n > 1)
            {
                int rest = in.top + height - y;
                // With height 400, bar 40 and inputs preferring 300: rest 360, bottom max(100, 60)
                // = 100, middle 260. With only two components, bottom is 0 and the inputs take all
                // of the rest.
                int bottom = n > 2 ? Math.max(height / 4, rest - parent.getComponent(1).getPreferredSize().height) : 0;
                // Clamped at 0 so a tall button bar never gives a negative height.
                int middle = Math.max(0, rest - bottom);
                parent.getComponent(1).setBounds(in.left, y, width, middle);
                y += middle;
            }
            if(n > 2)
            {
                parent.getComponent(2).setBounds(in.left, y, width, Math.max(0, in.top + height - y));
            }
        }
    }
}
