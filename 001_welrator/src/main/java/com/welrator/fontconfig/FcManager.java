package com.welrator.fontconfig;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Makes the fonts the pages name available: fonts loaded from a loader are registered with the
 * Java runtime, and {@link #match(Font)} tells which font will really be drawn.
 */
public class FcManager {

    private static final Logger log = Logger.getLogger(FcManager.class);

    private static FcManager instance = null;

    /**
     * Lower-cased family names, so lookups ignore case; load and match lock on this set.
     */
    private final Set<String> families = new HashSet<String>();

    private FcManager() {
        // Filled once with the installed families, on the first getInstance.
        for (String f : GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()) {
            families.add(f.toLowerCase());
        }
    }

    public static synchronized FcManager getInstance() {
        if (instance == null) instance = new FcManager();
        return instance;
    }

    /** loads and registers the given font files of the loader, or all it lists for null */
    public void load(FcHttpLoader loader, String[] files) throws IOException {
        // Null fetches the server's list; a failure to read the list is thrown to the caller.
        List<String> names = (files == null) ? loader.list() : Arrays.asList(files);
        for (String file : names) {
            // A file that fails to open or parse is logged and skipped; the remaining files still
            // load.
            try (InputStream is = loader.open(file)) {
                Font font = Font.createFont(Font.TRUETYPE_FONT, is);
                GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(font);
                synchronized (families) {
                    families.add(font.getFamily().toLowerCase());
                }
                log.info("Font " + font.getFamily() + " loaded from " + loader + file);
            } catch (IOException | FontFormatException e) {
                log.error("Unable to load font " + loader + file + ": " + e.getMessage());
            }
        }
    }

    /** the font itself when the family it names is available (installed or loaded), else the logical font Dialog in its style and size */
    public Font match(Font font) {
        synchronized (families) {
            // Checks the name the font was created with, so Font("Tahoma", BOLD, 20) looks up
            // "tahoma".
            if (families.contains(font.getName().toLowerCase())) {
                return font;
            }
        }
        log.warn("Font " + font.getName() + " is not available, Dialog is used.");
        // Keeps style and size: a missing Tahoma bold 16 becomes Dialog bold 16; the warning is
        // logged on every call.
        return new Font(Font.DIALOG, font.getStyle(), font.getSize());
    }
}
