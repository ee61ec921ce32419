package com.welrator.embed.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * A text field editor. Its value is valid when it matches the validator (a regular expression on
 * the whole text) or, if allowed, when it is empty; an invalid value is shown in red. It takes the
 * keys of the on-screen {@link KeyButton}s while it is the field being edited.
 */
public class FieldEditorText extends Panel implements FieldEditorIface {

    private static final long serialVersionUID = 1L;

    /**
     * Shared by all editors on all panels. KeyButton uses it only when it lies on the button's own
     * panel.
     */
    private static volatile FieldEditorText active = null;

    protected final TextField field = new TextField(12);
    private Pattern validator = null;
    private boolean emptyValid = true;
    /**
     * Copy-on-write, so a listener may add listeners during onChange without breaking the loop in
     * changed().
     */
    private final List<FieldEditorListener> listeners = new CopyOnWriteArrayList<FieldEditorListener>();

    public FieldEditorText() {
        super(new BorderLayout());
        add(field, BorderLayout.CENTER);
        field.addTextListener(e -> changed());
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                active = FieldEditorText.this;
            }
        });
    }

    /** the field edited last */
    static FieldEditorText getActive() {
        return active;
    }

    public String getText() {
        return field.getText();
    }

    public void setText(String text) {
        field.setText(text);
        changed();
    }

    public void setValidator(String regex) {
        validator = (regex == null) ? null : Pattern.compile(regex);
        changed();
    }

    public void setValueEmptyValid(boolean emptyValid) {
        this.emptyValid = emptyValid;
        changed();
    }

    public void addFieldEditorListener(FieldEditorListener listener) {
        listeners.add(listener);
    }

    public boolean isValueValid() {
        String text = getText();
        // Empty text skips checkValue, so emptyValid alone decides.
        if (text.isEmpty()) return emptyValid;
        return checkValue(text);
    }

    /** whether a non-empty text is a valid value */
    protected boolean checkValue(String text) {
        // Without a validator, any non-empty text is valid. matches() requires the whole text to
        // match, not just a part of it.
        return (validator == null) || validator.matcher(text).matches();
    }

    protected void changed() {
        // Black when valid, red when not, set before the listeners are told.
        field.setForeground(isValueValid() ? Color.BLACK : Color.RED);
        for (FieldEditorListener l : listeners) l.onChange(this);
    }

    /** a key of the on-screen keypad, at the cursor */
    void typeKey(char key) {
        // Typing makes this the active field even without focus, since keypad buttons never take
        // focus.
        active = this;
        String text = field.getText();
        // The caret is clamped to the text length before being used as an index.
        int pos = Math.min(field.getCaretPosition(), text.length());
        int selStart = field.getSelectionStart();
        int selEnd = field.getSelectionEnd();
        switch (key) {
            case KeyButton.LEFT:
                field.setCaretPosition(Math.max(0, pos - 1));
                return;
            case KeyButton.RIGHT:
                field.setCaretPosition(Math.min(text.length(), pos + 1));
                return;
            case KeyButton.BACKSPACE:
                // A selection is deleted whole. Otherwise the character before the caret is
                // deleted, and nothing at position 0.
                if (selEnd > selStart) {
                    setText(text.substring(0, selStart) + text.substring(selEnd));
                    field.setCaretPosition(selStart);
                } else if (pos > 0) {
                    setText(text.substring(0, pos - 1) + text.substring(pos));
                    field.setCaretPosition(pos - 1);
                }
                return;
            default:
                // A typed key replaces the selection, e.g. "1[23]4" plus '5' gives "154" with the
                // caret after the 5.
                if (selEnd > selStart) {
                    text = text.substring(0, selStart) + text.substring(selEnd);
                    pos = selStart;
                }
                setText(text.substring(0, pos) + key + text.substring(pos));
                // The caret is set after setText so it sits just after the inserted key.
                field.setCaretPosition(pos + 1);
        }
    }
}
