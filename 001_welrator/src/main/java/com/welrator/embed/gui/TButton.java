package com.welrator.embed.gui;

import java.awt.Button;

/**
 * A touch-screen button. It takes no keyboard focus, so the field being edited keeps it.
 */
public class TButton extends Button {

    private static final long serialVersionUID = 1L;

    public TButton(String label) {
        super(label);
        // A press leaves focus where it was; otherwise each press would take it.
        setFocusable(false);
    }
}
