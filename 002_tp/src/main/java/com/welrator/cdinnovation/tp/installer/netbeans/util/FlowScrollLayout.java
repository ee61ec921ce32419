package com.welrator.cdinnovation.tp.installer.netbeans.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollPane;

/**
 * A FlowLayout for the view of a scroll pane: rows wrap at the width of the scroll pane's
 * viewport, and the preferred height is that of all wrapped rows, so the pane scrolls vertically
 * only. The view is laid out again whenever the viewport is resized.
 */
public class FlowScrollLayout extends FlowLayout {

    private static final long serialVersionUID = 1L;

    private final JScrollPane scrollPane;

    /**
     * @param leftAligned rows start at the left (leading) edge; otherwise they are centred
     */
    public FlowScrollLayout(JScrollPane scrollPane, boolean leftAligned) {
        super(leftAligned ? FlowLayout.LEADING : FlowLayout.CENTER);
        this.scrollPane = scrollPane;
        // On a viewport resize the view is invalidated, so its preferred size is computed again
        // for the new width and the scroll pane lays out again.
        scrollPane.getViewport().addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                Component view = FlowScrollLayout.this.scrollPane.getViewport().getView();
                if (view != null) {
                    view.invalidate();
                    FlowScrollLayout.this.scrollPane.validate();
                }
            }
        });
    }

    public Dimension preferredLayoutSize(Container target) {
        return wrappedSize(target, true);
    }

    public Dimension minimumLayoutSize(Container target) {
        return wrappedSize(target, false);
    }

    private Dimension wrappedSize(Container target, boolean preferred) {
        // Component sizes are read under the AWT tree lock, as AWT layouts do.
        synchronized (target.getTreeLock()) {
            Insets in = target.getInsets();
            int width = scrollPane.getViewport().getExtentSize().width;
            // Before the viewport has a width, sizes are those of a plain FlowLayout, with
            // everything in one row.
            if (width <= 0) {
                return preferred ? super.preferredLayoutSize(target) : super.minimumLayoutSize(target);
            }
            // For example, a 400-pixel viewport with no insets and hgap 5 leaves rows of up to 390
            // pixels.
            int maxRow = width - in.left - in.right - 2 * getHgap();
            int height = in.top + in.bottom + getVgap();
            int rowWidth = 0, rowHeight = 0;
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) {
                    continue;
                }
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                // The first component of a row is always placed, so a component wider than maxRow
                // gets a row to itself rather than leaving an empty one.
                if (rowWidth > 0 && rowWidth + getHgap() + d.width > maxRow) {
                    height += rowHeight + getVgap();
                    rowWidth = 0;
                    rowHeight = 0;
                }
                rowWidth += (rowWidth > 0 ? getHgap() : 0) + d.width;
                rowHeight = Math.max(rowHeight, d.height);
            }
            // The width is the viewport's, so it never scrolls sideways. Two rows 30 high with
            // vgap 5 give 5 + 30 + 5 + 30 + 5 = 75.
            return new Dimension(width, height + rowHeight + getVgap());
        }
    }
}
