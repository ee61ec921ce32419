package com.welrator.cdinnovation.tp.installer.netbeans.util.swing;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter accepting folders and files with one of the added extensions (case
 * ignored). The description is shown followed by the extensions, e.g. "RTI Drivers (*.rtidriver)".
 */
public class ExampleFileFilter extends FileFilter {

    private final List<String> extensions = new ArrayList<String>();
    private String description = "";

    public void addExtension(String extension) {
        // Extensions are given without the dot. They are lower-cased so that accept ignores case.
        extensions.add(extension.toLowerCase());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean accept(File f) {
        if (f.isDirectory()) {
            // Folders always pass so the user can move through them.
            return true;
        }
        String name = f.getName().toLowerCase();
        int dot = name.lastIndexOf('.');
        // Only the text after the last dot counts: "a.tar.gz" matches "gz" only. A name without a
        // dot never matches.
        return dot >= 0 && extensions.contains(name.substring(dot + 1));
    }

    public String getDescription() {
        // A null description shows as empty before the list.
        StringBuilder sb = new StringBuilder(description == null ? "" : description).append(" (");
        for (int i = 0; i < extensions.size(); i++) {
            sb.append(i > 0 ? ", " : "").append("*.").append(extensions.get(i));
        }
        return sb.append(")").toString();
    }
}
