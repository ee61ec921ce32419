package com.welrator.cdinnovation.tp.installer.netbeans.util;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one shared Font instance per name, style and size, so that pages loading many elements
 * with the same font do not create a Font for each.
 */
public class FontManager {

    /**
     * Entries are never removed. The map is only touched inside the synchronized method.
     */
    private static final Map<String, Font> fonts = new HashMap<String, Font>();

    public static synchronized Font getFontInstance(String name, int style, int size) {
        // For example, Dialog, bold, 12 gives the key "Dialog|1|12".
        String key = name + "|" + style + "|" + size;
        Font font = fonts.get(key);
        if (font == null) {
            font = new Font(name, style, size);
            fonts.put(key, font);
        }
        return font;
    }
}
