/*
 * Paints a diamond whose corners are the midpoints of the sides of a SIZE square at x, y, and
 * restores the caller's colour afterwards.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A small filled diamond, 5 by 5 pixels, so that it tiles matte borders of 5 or 10 pixels.
 */
public class DiamondIcon implements Icon {

    private static final int SIZE = 5;

    private final Color color;

    public DiamondIcon(Color color) {
        this.color = color;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Color old = g.getColor();
        g.setColor(color);
        // With SIZE 5, h is 2, so the corners are (x+2, y), (x+4, y+2), (x+2, y+4) and (x, y+2).
        int h = SIZE / 2;
        g.fillPolygon(new int[] { x + h, x + SIZE - 1, x + h, x }, new int[] { y, y + h, y + SIZE - 1, y + h }, 4);
        g.setColor(old);
    }

    public int getIconWidth() {
        return SIZE;
    }

    public int getIconHeight() {
        return SIZE;
    }
}
