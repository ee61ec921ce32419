/*
 * Lets the user pick a font. The family list, the style combo and the size spinner each call
 * updatePreview on change, which renders the preview label in the font built from them.
 * setSelectedFont loads the three inputs from a font, and getSelectedFont combines them through
 * FontManager, so equal choices share one Font instance.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Lets the user pick a font family, style and size, with a preview, in a modal OK/Cancel dialog.
 */
public class FontChooser extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * The order matches the Font style constants, PLAIN 0, BOLD 1, ITALIC 2 and both 3, so a combo
     * index is used directly as a style.
     */
    private static final String[] STYLES = { "Plain", "Bold", "Italic", "Bold&Italic" };

    private final JList families = new JList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
    private final JComboBox style = new JComboBox(STYLES);
    /**
     * Starts at 12 and ranges from 1 to 500 in steps of 1.
     */
    private final JSpinner size = new JSpinner(new SpinnerNumberModel(12, 1, 500, 1));
    private final JLabel preview = new JLabel("AaBbYyZz 0123", SwingConstants.CENTER);

    public FontChooser() {
        super(new BorderLayout(5, 5));
        families.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JPanel options = new JPanel(new GridLayout(2, 2, 5, 5));
        options.add(new JLabel("Style"));
        options.add(style);
        options.add(new JLabel("Size"));
        options.add(size);
        preview.setPreferredSize(new Dimension(300, 60));
        add(new JScrollPane(families), BorderLayout.CENTER);
        add(options, BorderLayout.EAST);
        add(preview, BorderLayout.SOUTH);
        families.addListSelectionListener(e -> updatePreview());
        style.addActionListener(e -> updatePreview());
        size.addChangeListener(e -> updatePreview());
        setSelectedFont(new Font("Dialog", Font.PLAIN, 12));
    }

    public void setSelectedFont(Font font) {
        families.setSelectedValue(font.getFamily(), true);
        // The mask keeps the index within 0 to 3; a bold italic font gives 1|2 = 3, which is
        // Bold&Italic.
        style.setSelectedIndex(font.getStyle() & (Font.BOLD | Font.ITALIC));
        size.setValue(font.getSize());
        // Called here as well because the listeners may not fire when a value is unchanged.
        updatePreview();
    }

    /** The font chosen; the family of the last font set when none is selected in the list. */
    public Font getSelectedFont() {
        Object family = families.getSelectedValue();
        return FontManager.getFontInstance(family != null ? family.toString() : preview.getFont().getFamily(),
                style.getSelectedIndex(), ((Number) size.getValue()).intValue());
    }

    private void updatePreview() {
        // Without a selected family the preview keeps its current font, which is what
        // getSelectedFont falls back on.
        if (families.getSelectedValue() != null) {
            preview.setFont(getSelectedFont());
        }
    }

    /**
     * Shows the chooser modal over parent; returns 0 when OK was pressed, another value when the
     * dialog was cancelled or closed.
     */
    public int showDialog(Component parent) {
        return JOptionPane.showConfirmDialog(parent, this, "Font", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    }
}
