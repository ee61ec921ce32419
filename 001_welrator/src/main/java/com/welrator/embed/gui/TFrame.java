/*
 * A titled top-level AWT frame whose background is set to white at construction.
 */
package com.welrator.embed.gui;

import java.awt.Color;
import java.awt.Frame;

/**
 * A window for setup panels.
 */
public class TFrame extends Frame {

    private static final long serialVersionUID = 1L;

    public TFrame(String title) {
        super(title);
        setBackground(Color.WHITE);
    }
}
