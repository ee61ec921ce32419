/*
 * An AWT label that takes a Swing alignment constant and maps it onto the three AWT label
 * alignments.
 */
package com.welrator.embed.gui;

import java.awt.Label;

import javax.swing.SwingConstants;

/**
 * A touch-screen label; its alignment is given as a SwingConstants value (LEFT, CENTER, RIGHT).
 */
public class TLabel extends Label {

    private static final long serialVersionUID = 1L;

    public TLabel() {
        super();
    }

    public TLabel(String text) {
        super(text);
    }

    public void setHorizontalAlignment(int alignment) {
        // RIGHT and TRAILING map to right and CENTER to centre; every other value, LEADING and
        // LEFT included, falls to left, so no value throws.
        switch (alignment) {
            case SwingConstants.RIGHT:
            case SwingConstants.TRAILING:
                setAlignment(Label.RIGHT);
                break;
            case SwingConstants.CENTER:
                setAlignment(Label.CENTER);
                break;
            default:
                setAlignment(Label.LEFT);
        }
    }
}
