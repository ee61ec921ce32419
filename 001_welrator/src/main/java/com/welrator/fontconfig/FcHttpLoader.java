package com.welrator.fontconfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads font files over HTTP from a base URL (for the applet: the web server's /fonts). The base
 * holds the TrueType files and a list of them, {@value #LIST_FILE}, one file name a line.
 */
public class FcHttpLoader {

    public static final String LIST_FILE = "fonts.list";

    private final String baseUrl;

    public FcHttpLoader(String baseUrl) {
        // The slash lets file names be appended directly: base "x/fonts" and file "a.ttf" give
        // "x/fonts/a.ttf".
        this.baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    /** the font files the base URL offers */
    public List<String> list() throws IOException {
        List<String> files = new ArrayList<String>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(open(LIST_FILE), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                // Lines are trimmed; blank lines and lines starting with # are skipped.
                if (!line.isEmpty() && !line.startsWith("#")) files.add(line);
            }
        }
        return files;
    }

    public InputStream open(String file) throws IOException {
        // The file name is appended as it is; the caller must close the stream.
        return new URL(baseUrl + file).openStream();
    }

    @Override
    public String toString() {
        // Ends in "/", so log messages can join it directly with a file name.
        return baseUrl;
    }
}
