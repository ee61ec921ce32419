package com.welrator.cdinnovation.tp.installer.netbeans.util.swing;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A row of small text fields for a value in parts, such as a date: the mask "YYYY/MM/DD" with
 * separator "/" gives three fields, 4, 2 and 2 columns wide, separated by "/" labels. An empty
 * field shows its part of the mask in the mask colour. When a field loses focus with text that
 * its validator refuses, the validator's message is shown and the field is emptied.
 */
public class TextGroup extends JPanel {

    private final JTextField[] fields;
    private Color maskColor = Color.gray;

    public TextGroup(String mask, String separator, final FieldValidator[] validators) {
        super(new FlowLayout(FlowLayout.LEADING, 0, 0));
        // Quoted so the separator matches literally; an unquoted "." would split on every
        // character.
        final String[] parts = mask.split(Pattern.quote(separator));
        fields = new JTextField[parts.length];
        for (int i = 0; i < parts.length; i++) {
            final String part = parts[i];
            // Parts beyond the end of the validators array, or without any validators, are not
            // checked.
            final FieldValidator validator = (validators != null && i < validators.length) ? validators[i] : null;
            // At least 2 columns, even for a one-letter part such as "D".
            final JTextField field = new JTextField(Math.max(2, part.length())) {
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    // The mask part is drawn only while the field is empty, so it never becomes
                    // text.
                    if (getText().length() == 0) {
                        g.setColor(maskColor);
                        g.drawString(part, getInsets().left, getBaseline(getWidth(), getHeight()));
                    }
                }
            };
            field.addFocusListener(new FocusAdapter() {
                public void focusLost(FocusEvent e) {
                    String text = field.getText();
                    // An empty field is never checked, and neither is a temporary focus loss.
                    if (!e.isTemporary() && validator != null && text.length() > 0 && !validator.isValid(text)) {
                        // Emptied before the modal message, so the mask part shows again behind
                        // it.
                        field.setText("");
                        JOptionPane.showMessageDialog(field, validator.getMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
                    }
                }
            });
            if (i > 0) {
                // Separator labels go only between fields.
                add(new JLabel(separator));
            }
            fields[i] = field;
            add(field);
        }
    }

    public void setMaskColor(Color maskColor) {
        this.maskColor = maskColor;
        repaint();
    }

    /** The text of part index, "" when empty. */
    public String getText(int index) {
        return fields[index].getText();
    }

    public void setText(int index, String text) {
        fields[index].setText(text);
    }
}
