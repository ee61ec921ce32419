package com.welrator.embed.gui;

import java.math.BigDecimal;

/**
 * A number field editor: valid when the text is a number within the range.
 */
public class FieldEditorNumber extends FieldEditorText {

    private static final long serialVersionUID = 1L;

    /**
     * The range is open by default. Package access lets FieldEditorIncDecNumber clamp to it.
     */
    double min = Double.NEGATIVE_INFINITY;
    double max = Double.POSITIVE_INFINITY;

    public void setRange(double min, double max) {
        this.min = min;
        this.max = max;
        // Re-validates the current text against the new range.
        changed();
    }

    /** the number, or null when the text is empty or no number */
    public Number getValue() {
        try {
            // "NaN" parses, but it fails both range comparisons and so is invalid.
            return Double.valueOf(getText().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public void setValue(double value) {
        // Written without exponent or trailing zeros, e.g. 2.50 shows as 2.5 and 100.0 as 100.
        setText(BigDecimal.valueOf(value).stripTrailingZeros().toPlainString());
    }

    @Override
    protected boolean checkValue(String text) {
        Number n = getValue();
        return (n != null) && (n.doubleValue() >= min) && (n.doubleValue() <= max);
    }
}
