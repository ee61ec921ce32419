package com.welrator.tp.comp;

import java.io.Serializable;

/**
 * A colour as it travels between the panel buttons and their controller peers: one ARGB value.
 */
public class Color implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final Color GREEN = fromRgb(0x00FF00);

    public final int argb;

    public Color(int argb) {
        this.argb = argb;
    }

    /** an opaque colour from 0xRRGGBB; the top byte of rgb is ignored */
    public static Color fromRgb(int rgb) {
        // Alpha is forced to 0xFF. For example, 0x12345678 gives 0xFF345678.
        return new Color(0xFF000000 | (rgb & 0xFFFFFF));
    }

    @Override
    public String toString() {
        // Eight hex digits with alpha first, e.g. #FF00FF00 for GREEN.
        return String.format("#%08X", argb);
    }
}
