package com.welrator.embed.gui;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;

/**
 * A key of an on-screen keypad: it types its key into the field being edited on the same setup
 * panel (the last one touched, else the panel's first field). LEFT and RIGHT move the cursor,
 * BACKSPACE deletes the character before it.
 */
public class KeyButton extends Button {

    private static final long serialVersionUID = 1L;

    public static final char BACKSPACE = '\b';
    /**
     * Control characters that no keypad key types, so they can serve as cursor commands.
     */
    public static final char LEFT      = '\u0011';
    public static final char RIGHT     = '\u0012';

    public KeyButton(String label, final char key) {
        super(label);
        // Not focusable, so a press leaves focus, caret and selection in the field being edited.
        setFocusable(false);
        addActionListener(e -> {
            FieldEditorText target = findTarget();
            if (target != null) target.typeKey(key);
        });
    }

    private FieldEditorText findTarget() {
        Container root = getParent();
        while ((root != null) && !(root instanceof SetupBasePanel)) root = root.getParent();
        if (root == null) return null;
        FieldEditorText active = FieldEditorText.getActive();
        // The last-edited field counts only when it lies on this panel. Otherwise the first editor
        // found depth-first is used.
        if ((active != null) && root.isAncestorOf(active)) return active;
        return firstEditor(root);
    }

    private static FieldEditorText firstEditor(Container c) {
        for (Component comp : c.getComponents()) {
            // Depth-first in component order. A FieldEditorText's own children are not searched.
            if (comp instanceof FieldEditorText) return (FieldEditorText)comp;
            if (comp instanceof Container) {
                FieldEditorText f = firstEditor((Container)comp);
                if (f != null) return f;
            }
        }
        return null;
    }
}
