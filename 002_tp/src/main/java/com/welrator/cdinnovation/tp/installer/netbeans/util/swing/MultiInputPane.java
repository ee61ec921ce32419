package com.welrator.cdinnovation.tp.installer.netbeans.util.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A modal dialog asking for several strings at once, one labelled field each, with an optional
 * extra component below them.
 */
public class MultiInputPane {

    /**
     * Whether the last dialog shown with a Next button was closed by Next (accept and ask for
     * another entry) rather than by OK.
     */
    public static boolean NEXT_PRESSED = false;

    public static String[] showMultiInputDialog(Component parent, String[] labels, String title) {
        return showMultiInputDialog(parent, labels, null, title);
    }

    public static String[] showMultiInputDialog(Component parent, String[] labels, String[] values, String title) {
        return showMultiInputDialog(parent, labels, values, title, null, false);
    }

    /**
     * Shows one field per label, filled from values where given (a shorter array or null entries
     * leave fields empty), and extra below the fields when not null. Returns the texts of the
     * fields in label order after OK (or Next, when showNext adds that button), or null when the
     * dialog was cancelled or closed.
     */
    public static String[] showMultiInputDialog(Component parent, String[] labels, String[] values, String title,
            Component extra, boolean showNext) {
        // Reset first, so a cancelled dialog never leaves Next set from an earlier one.
        NEXT_PRESSED = false;
        // One row per label, the label on the left and its field on the right.
        JPanel fieldsPanel = new JPanel(new GridLayout(labels.length, 2, 5, 5));
        JTextField[] fields = new JTextField[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // 20 columns wide.
            fields[i] = new JTextField((values != null && i < values.length && values[i] != null) ? values[i] : "", 20);
            fieldsPanel.add(new JLabel(labels[i]));
            fieldsPanel.add(fields[i]);
        }
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.add(fieldsPanel, BorderLayout.NORTH);
        if (extra != null) {
            panel.add(extra, BorderLayout.CENTER);
        }
        String[] options = showNext ? new String[] { "OK", "Next", "Cancel" } : new String[] { "OK", "Cancel" };
        int choice = JOptionPane.showOptionDialog(parent, panel, title, JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        // A closed dialog gives -1. Cancel is the last option in both button lists.
        if (choice < 0 || choice == options.length - 1) {
            return null;
        }
        // Index 1 means Next only when that button is shown. Without it, index 1 is Cancel and has
        // already returned.
        NEXT_PRESSED = showNext && choice == 1;
        String[] results = new String[labels.length];
        for (int i = 0; i < labels.length; i++) {
            // Texts are returned as typed, untrimmed; an empty field gives "".
            results[i] = fields[i].getText();
        }
        return results;
    }
}
