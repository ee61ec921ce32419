/*
 * Wraps a FieldEditorNumber between "-" and "+" buttons that step its value by step and clamp it
 * to the editor's range; listeners and validity are passed through to the wrapped editor.
 */
package com.welrator.embed.gui;

import java.awt.BorderLayout;
import java.awt.Panel;

/**
 * A number editor between "-" and "+" buttons that step its value within its range.
 */
public class FieldEditorIncDecNumber extends Panel implements FieldEditorIface {

    private static final long serialVersionUID = 1L;

    private final FieldEditorNumber editor;
    private double step = 1.0;

    public FieldEditorIncDecNumber(FieldEditorNumber editor) {
        super(new BorderLayout(4, 0));
        this.editor = editor;
        TButton dec = new TButton("-");
        TButton inc = new TButton("+");
        dec.addActionListener(e -> stepBy(-step));
        inc.addActionListener(e -> stepBy(step));
        add(dec, BorderLayout.WEST);
        add(editor, BorderLayout.CENTER);
        add(inc, BorderLayout.EAST);
    }

    public void setStep(double step) {
        this.step = step;
    }

    private void stepBy(double delta) {
        Number n = editor.getValue();
        // Empty or non-number text starts at min (0 when min is unbounded) without stepping;
        // otherwise, with range 0..10 and step 1, "+" on 9.5 gives 10.5, clamped to 10.
        double v = (n == null) ? (Double.isInfinite(editor.min) ? 0 : editor.min) : n.doubleValue() + delta;
        editor.setValue(Math.max(editor.min, Math.min(editor.max, v)));
    }

    public void addFieldEditorListener(FieldEditorListener listener) {
        editor.addFieldEditorListener(listener);
    }

    public boolean isValueValid() {
        return editor.isValueValid();
    }
}
