package com.welrator.embed.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;

import javax.swing.SwingConstants;

/**
 * A setup page: a title and rows below it, filled by {@link #initComponents()}: field rows
 * (one to three components in equal columns) and centred rows of buttons, each button at least
 * the minimum button size set before the row is added.
 */
public class SetupBasePanel extends Panel {

    private static final long serialVersionUID = 1L;

    private static final Font TITLE_FONT = new Font("Tahoma", Font.BOLD, 20);

    private final GridBagConstraints gbc = new GridBagConstraints();
    /**
     * Starts at 0x0, so buttons keep their own preferred size until setMinButtonSize is called.
     */
    private Dimension minButtonSize = new Dimension(0, 0);

    /** init: call initComponents() now; false when the subclass calls it itself */
    public SetupBasePanel(String title, boolean init) {
        super(new GridBagLayout());
        setBackground(Color.WHITE);
        // Every line goes in column 0 at the next gridy, stretched across the full width with the
        // same insets.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(4, 8, 4, 8);
        if (title != null) {
            TLabel label = new TLabel(title);
            label.setFont(TITLE_FONT);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            addLine(label);
        }
        // This runs before a subclass's field initialisers, so pass false when its initComponents
        // uses its own fields.
        if (init) initComponents();
    }

    protected void initComponents() {
    }

    /**
     * Only rows added after this call are sized by it; rows already added keep their sizes.
     */
    public void setMinButtonSize(Dimension size) {
        minButtonSize = size;
    }

    private void addLine(Component comp) {
        add(comp, gbc);
        gbc.gridy++;
    }

    private void addColumns(Component... comps) {
        // One row of n equal columns, 8 pixels apart.
        Panel row = new Panel(new GridLayout(1, comps.length, 8, 0));
        for (Component c : comps) row.add(c);
        addLine(row);
    }

    protected void addRow(Component comp) {
        addLine(comp);
    }

    protected void addRow(Component comp1, Component comp2) {
        addColumns(comp1, comp2);
    }

    protected void addRow(Component comp1, Component comp2, Component comp3) {
        addColumns(comp1, comp2, comp3);
    }

    /** a centred row of buttons, gap pixels apart */
    public void addButtonRow(TButton[] buttons, int gap) {
        Panel row = new Panel(new FlowLayout(FlowLayout.CENTER, gap, 0));
        for (TButton b : buttons) {
            sizeButton(b);
            row.add(b);
        }
        addLine(row);
    }

    /** a centred row of keys, all of the minimum button size */
    public void addButtonRow(Component[] comps) {
        // The grid gives every key the same cell; wrapped in a FlowLayout so it keeps its
        // preferred size and is centred, not stretched by the horizontal fill.
        Panel grid = new Panel(new GridLayout(1, comps.length, 4, 0));
        for (Component c : comps) {
            // Sets exactly the minimum size: unlike sizeButton, a wider label does not grow the
            // key.
            c.setPreferredSize(minButtonSize);
            grid.add(c);
        }
        Panel row = new Panel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        row.add(grid);
        addLine(row);
    }

    private void sizeButton(Component b) {
        Dimension d = b.getPreferredSize();
        // Each side grows to the minimum and never shrinks: 120x30 with minimum 160x50 gives
        // 160x50, and 200x30 gives 200x50.
        b.setPreferredSize(new Dimension(Math.max(d.width, minButtonSize.width), Math.max(d.height, minButtonSize.height)));
    }
}
